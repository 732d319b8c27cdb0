/*
 * Debounces publisher searches on a Handler. Each scheduleNextRun removes this runnable's pending
 * post and posts it again one second later, so a burst of calls triggers searchPublishers once, a
 * second after the last call. run skips the search when the fragment reports it has been
 * destroyed.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers;

import android.os.Handler;

/**
 * Runs the publisher search once one second has passed without a new run being scheduled.
 */
public final class SearchPublishersRunnable implements Runnable {
    private static final long INTERVAL_TO_REDRAW_UI = 1000L;

    private final SearchPublishersFragment mFragment;
    private final Handler mHandler;
    private boolean mIsRunning = false;

    SearchPublishersRunnable(SearchPublishersFragment fragment, Handler handler) {
        this.mFragment = fragment;
        this.mHandler = handler;
    }

    void scheduleNextRun() {
        if (mIsRunning) stop();
        mIsRunning = true;
        mHandler.postDelayed(this, INTERVAL_TO_REDRAW_UI);
    }

    void stop() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mFragment.hasBeenDestroyed()) return;
        mFragment.searchPublishers();
        mIsRunning = false;
    }
}
