/*
 * Wheel picker drawn directly on a canvas. It gets rows from a WheelViewAdapter and paints the
 * current row centred, plus neighbours above and below, shifted by scrollingOffset. Touch moves
 * and Scroller animations both go through scrollBy, which changes currentItem each time the offset
 * passes half a row. On release, either a fling runs until the scroller finishes or hits an end,
 * or snap animates the offset back to zero. Listeners added with addChangingListener hear every
 * change of the current item.
 */
package net.eldazo.sahara.tool.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import net.eldazo.sahara.tool.widget.wheel.adapters.WheelViewAdapter;

/**
 * 滚轮View：当前元素居中，上下各显示若干元素；上下拖动或快速滑动改变当前元素
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	/** 当前元素偏离中心的像素，向下为正 */
	private int scrollingOffset;
	/**
	 * Last view the adapter returned, passed back as convertView so the adapter can reuse one view
	 * for every row it measures and draws.
	 */
	private View itemView;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * Scroller Y already applied, so computeScroll feeds scrollBy only the change since the
	 * previous frame.
	 */
	private int lastScrollY;
	/**
	 * Tells a fling apart from the snap animation; only a fling is cut short and followed by a
	 * snap.
	 */
	private boolean flinging;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.rgb(204, 204, 204));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped: with ten items, -3 becomes 0 and 15 becomes 9.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Listeners hear only real changes, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private View itemAt(int index, int widthSpec, int heightSpec) {
		View view = viewAdapter.getItem(index, itemView, null);
		if (view != null) {
			itemView = view;
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	/**
	 * Each row gets an equal share of the view's height: 250 px over 5 visible items is 50 px.
	 */
	private int itemHeight() {
		return visibleItems > 0 ? getHeight() / visibleItems : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		// The preferred size is taken from the first and last rows only: the widest of the two,
		// and the tallest times visibleItems.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int index : new int[]{0, viewAdapter.getItemsCount() - 1}) {
				View view = itemAt(index, free, free);
				if (view != null) {
					width = Math.max(width, view.getMeasuredWidth());
					height = Math.max(height, view.getMeasuredHeight() * visibleItems);
				}
			}
		}
		// resolveSize lets an exact or at-most parent constraint override the preferred size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		if (viewAdapter == null || h == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Top edge of the centre row: height 250 and row height 50 give 125 − 25 = 100.
		int top = getHeight() / 2 - h / 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		// One row more than half the visible count is drawn on each side, so a partly scrolled row
		// at an edge is still painted: 5 visible items give rows −3 to +3.
		int reach = visibleItems / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			long index = (long) currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = itemAt((int) index, widthSpec, heightSpec);
			if (view != null) {
				canvas.save();
				// Row i sits i row heights from the centre row, all moved by the current drag
				// offset.
				canvas.translate(0, top + i * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// The two lines frame the centre row, which the drag offset does not move.
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	/**
	 * 移动dy像素，每越过半个元素高度当前元素改变一次，两端最多拖出半个元素
	 */
	private void scrollBy(int dy) {
		int h = itemHeight();
		if (viewAdapter == null || h == 0) {
			return;
		}
		// With row height 50, current item 3 and offset 0, a 30 px drag gives offset 30;
		// round(0.6) is 1, so the target is item 2; the offset then loses one row to −20, which
		// lies inside ±25, and item 2 becomes current. At item 0 a 40 px pull clamps the target to
		// 0, leaves the offset at 40, and caps it at 25, half a row.
		int offset = scrollingOffset + dy;
		long target = (long) currentItem - Math.round((float) offset / h);
		int index = (int) Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, target));
		offset -= (currentItem - index) * h;
		scrollingOffset = Math.max(-h / 2, Math.min(h / 2, offset));
		setCurrentItem(index);
		invalidate();
	}

	/**
	 * Animates the offset from its current value back to zero; lastScrollY is reset because the
	 * scroll starts at Y 0.
	 */
	private void snap() {
		flinging = false;
		lastScrollY = 0;
		if (scrollingOffset != 0) {
			scroller.startScroll(0, 0, 0, -scrollingOffset);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling or snap so the finger takes over at once.
				scroller.forceFinished(true);
				flinging = false;
				lastTouchY = event.getY();
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dy = (int) (event.getY() - lastTouchY);
				// Only the whole pixels applied are added, so the fractional rest carries into the
				// next move instead of being lost.
				lastTouchY += dy;
				scrollBy(dy);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity is measured in pixels per second; the tracker is recycled and cleared
				// so the next touch obtains a fresh one.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					flinging = true;
					lastScrollY = 0;
					// The Y range is effectively unbounded; the ends are handled in computeScroll.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
					invalidate();
				} else {
					// A slow release just centres the nearest row.
					snap();
				}
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Called on each frame while the scroller runs; scrollBy receives only the movement
			// since the last frame.
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			// True once a fling has pulled the first or last item away from centre toward empty
			// space.
			boolean atEnd = currentItem == 0 && scrollingOffset > 0
					|| currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0;
			// A fling that ends or reaches an end is stopped and turned into a snap; the snap
			// animation then runs here with flinging false until the scroller finishes.
			if (flinging && (scroller.isFinished() || atEnd)) {
				scroller.forceFinished(true);
				snap();
			} else {
				invalidate();
			}
		}
	}
}
