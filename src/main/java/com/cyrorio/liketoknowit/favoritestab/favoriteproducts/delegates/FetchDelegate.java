/*
 * The fetching flag is both read and written through this interface, and pull-to-refresh changes
 * arrive as a separate callback.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates;

/**
 * A screen that loads its list in pages: whether a page is loading and the pull-to-refresh state.
 */
public interface FetchDelegate {
    boolean isFetching();

    void setFetching(boolean isFetching);

    void onRefreshingStateChanged(boolean isRefreshing);
}
