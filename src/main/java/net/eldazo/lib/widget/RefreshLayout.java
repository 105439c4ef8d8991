package net.eldazo.lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新, 子View 能否上滑由 ScrollUpCallback 决定
 */
public class RefreshLayout extends SwipeRefreshLayout {

	private ScrollUpCallback mScrollUpCallback;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollUpCallback(ScrollUpCallback callback) {
		mScrollUpCallback = callback;
	}

	@Override
	public boolean canChildScrollUp() {
		if (mScrollUpCallback != null) {
			return mScrollUpCallback.refreshChildScrollUp();
		}
		return super.canChildScrollUp();
	}

	public interface ScrollUpCallback {
		/** 子View 还能向上滑动时返回 true(此时不触发刷新) */
		boolean refreshChildScrollUp();
	}
}
