package com.galvinor.lib;

import android.widget.AbsListView;

/**
 * Asks for the next page when a ListView is scrolled near its end. onLoadMore returns whether the
 * load was taken; until the list grows, a taken load is not asked for again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first nonempty list counts as page 1 and the first request asks for page
     * 2.
     */
    private boolean loading = true;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shorter list means it was reloaded from the first page
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An emptied list waits for its first page again; a shorter nonempty one asks next for
            // page 1.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // With threshold 2, showing rows 5 to 8 of 11 gives 5 + 4 + 2 >= 11, so it loads; an empty
        // list never asks.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
