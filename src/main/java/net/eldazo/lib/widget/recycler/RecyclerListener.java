/*
 * Scroll listener that asks for more items when scrolling down reaches the last item.
 */
package net.eldazo.lib.widget.recycler;

import android.support.v7.widget.LinearLayoutManager;

/**
 * 向下滑到最后一项时调用 LoadMoreListener.onLoadMore
 */
public class RecyclerListener extends RecyclerView.OnScrollListener {

	private RecyclerView.LoadMoreListener mListener;

	public RecyclerListener(RecyclerView.LoadMoreListener listener) {
		mListener = listener;
	}

	@Override
	public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
		// Fires on every downward scroll event while the last item is visible: with 10 items, a
		// last visible position of 9 triggers it.
		if (dy > 0 && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
			mListener.onLoadMore();
		}
	}
}
