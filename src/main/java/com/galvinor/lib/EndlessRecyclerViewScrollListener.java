package com.galvinor.lib;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last visible row of a RecyclerView comes near the end of its
 * adapter, with the paging rules of EndlessScrollListener; every load is taken.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final EndlessScrollListener pages = new EndlessScrollListener() {
        @Override
        public boolean onLoadMore(int page, int totalItemsCount) {
            EndlessRecyclerViewScrollListener.this.onLoadMore(page, totalItemsCount);
            // True means the load is taken, so nothing more is asked until the item count grows.
            return true;
        }
    };

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // First visible 0 plus last visible position + 1 gives the same sum: with last visible 7
        // of 10, 0 + 8 + 2 >= 10, so it loads.
        pages.onScroll(view, 0, layoutManager.findLastVisibleItemPosition() + 1, layoutManager.getItemCount());
    }
}
