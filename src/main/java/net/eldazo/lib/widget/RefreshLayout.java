/*
 * SwipeRefreshLayout whose pull to refresh can be vetoed by a callback.
 */
package net.eldazo.lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新, 是否允许由 ScrollUpCallback 决定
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
		// Reporting that the child can scroll up blocks the refresh gesture; when the callback
		// allows it, or no callback is set, the normal check decides.
		if (mScrollUpCallback != null && !mScrollUpCallback.refreshChildScrollUp()) {
			return true;
		}
		return super.canChildScrollUp();
	}

	public interface ScrollUpCallback {
		/** 返回 true: 子View 在顶部时下拉刷新; false: 不触发刷新 */
		boolean refreshChildScrollUp();
	}
}
