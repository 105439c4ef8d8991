package net.eldazo.sahara.tool.widget;

import net.eldazo.lib.widget.recycler.RecyclerListener;
import net.eldazo.lib.widget.recycler.RecyclerView;

/**
 * Scroll listener of the search lists: asks for the next page at the end of the list.
 */
public class HideBarListener extends RecyclerListener {

    public HideBarListener(RecyclerView.LoadMoreListener listener) {
        super(listener);
    }
}
