/*
 * Support RecyclerView subclass that only adds the LoadMoreListener and ItemClickListener callback
 * types used by RecyclerListener and BaseAdapter.
 */
package net.eldazo.lib.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表控件, 带加载更多与条目点击回调
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 滑到底部时加载更多 */
	public interface LoadMoreListener {
		void onLoadMore();
	}

	/** 条目点击 */
	public interface ItemClickListener {
		void onRecyclerItemClick(View view, int position);
	}
}
