package com.galvinor.lib;

import java.util.ArrayList;

/**
 * The search dialog's result list, shown with the same rows as the liked pages.
 */
public class SearchedPagesAdapter extends PagesAdapter {

    /**
     * Adds nothing; rows and appending behave as in PagesAdapter.
     */
    public SearchedPagesAdapter(ArrayList<Pages> data) {
        super(data);
    }
}
