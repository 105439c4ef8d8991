/*
 * Base list adapter that inflates one item layout, lets the subclass wrap it in a holder and bind
 * it, and can append one extra row holding a centered progress bar. The footer row is counted in
 * getItemCount but hidden whenever mLoad is false. Item clicks go to an ItemClickListener with the
 * holder's current adapter position.
 */
package net.eldazo.lib.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.eldazo.lib.widget.recycler.RecyclerView;

/**
 * 列表适配器: 条目由 newHolder / onBindHolder 提供, 可在末尾加一个"加载更多"进度条
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {

	/**
	 * View type of the footer row; ordinary items use 0.
	 */
	private static final int TYPE_FOOTER = 1;

	protected Context mContext;
	private int mItemLayout;
	private boolean mFooter;
	/** 是否还能加载更多 */
	private boolean mLoad = true;
	private RecyclerView.ItemClickListener mItemClickListener;
	private Toast mToast;

	public BaseAdapter(Context context, int itemLayout) {
		this(context, itemLayout, false);
	}

	public BaseAdapter(Context context, int itemLayout, boolean isAddFooter) {
		mContext = context;
		mItemLayout = itemLayout;
		mFooter = isAddFooter;
	}

	protected abstract int getCount();

	protected abstract void onBindHolder(ViewHolder holder, int position);

	public abstract ViewHolder newHolder(View view);

	/** 加载更多进度条颜色, 0 为默认 */
	protected int barColorResId() {
		return 0;
	}

	public void setItemClickListener(RecyclerView.ItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	public boolean isLoad() {
		return mLoad;
	}

	public void setLoad(boolean load) {
		mLoad = load;
	}

	/** 停止加载更多 */
	public void loadEnable() {
		// Same as setLoad(false): the footer stays in the count but is hidden.
		mLoad = false;
	}

	@Override
	public int getItemCount() {
		// With getCount() at 5 and a footer, this returns 6, and position 5 is the footer.
		return getCount() + (mFooter ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return mFooter && position == getCount() ? TYPE_FOOTER : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			ProgressBar bar = new ProgressBar(mContext);
			// 0 keeps the ProgressBar's own color.
			if (barColorResId() != 0) {
				bar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(barColorResId()),
						PorterDuff.Mode.SRC_IN);
			}
			FrameLayout footer = new FrameLayout(mContext);
			// RecyclerView.LayoutParams make the footer span the row's width at its own height.
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return new ViewHolder(footer);
		}
		final ViewHolder holder = newHolder(LayoutInflater.from(mContext).inflate(mItemLayout, parent, false));
		// Set once per holder. The position is read at click time, so it stays right after items
		// move, and a click does nothing when no listener is set.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onRecyclerItemClick(v, holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			// The footer is always bound and never removed; only its visibility follows mLoad.
			holder.itemView.setVisibility(mLoad ? View.VISIBLE : View.GONE);
		} else {
			onBindHolder(holder, position);
		}
	}

	/** 轻量级提示 */
	public void Tips(String msg) {
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Per-holder cache from id to view, filled by holder(int).
		 */
		private SparseArray<View> mViews = new SparseArray<>();

		public ViewHolder(View itemView) {
			super(itemView);
		}

		/** bgResId: 条目背景(如点击效果) */
		public ViewHolder(View itemView, int bgResId) {
			super(itemView);
			itemView.setBackgroundResource(bgResId);
		}

		/** 查找并缓存条目中的View */
		public View holder(int id) {
			View view = mViews.get(id);
			// A missing id stores null, so that id is searched again on every call.
			if (view == null) {
				view = itemView.findViewById(id);
				mViews.put(id, view);
			}
			return view;
		}

		public <T> T holder(int id, Class<T> clazz) {
			// Class.cast throws ClassCastException when the view is not of clazz; a missing view
			// gives null.
			return clazz.cast(holder(id));
		}
	}
}
