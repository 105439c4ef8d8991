/*
 * Gives every item the same inset on all four sides, so neighbouring items end up twice that gap
 * apart.
 */
package net.eldazo.sahara.ui.mlist.model;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given gap in pixels around each item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left, top, right and bottom all get the same value.
        outRect.set(space, space, space, space);
    }
}
