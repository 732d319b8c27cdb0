// The project's copy of the PullRefreshLayout library's RefreshDrawable (com.baoyz.widget; no
// registry serves it): the art a PullRefreshLayout shows above its content. The layout tells it
// how far the user has pulled (setPercent), moves it with the content (offsetTopAndBottom) and
// runs its animation while refreshing (Animatable start/stop).
package com.cyrorio.liketoknowit.pullrefreshlayout;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Subclasses still implement Drawable's drawing methods and Animatable's start, stop and
 * isRunning. PullRefreshLayout calls setPercent only while not refreshing, start when a refresh
 * begins and stop when it ends.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {
    private final Context context;
    private final PullRefreshLayout refreshLayout;

    /**
     * Stores the context and the layout for subclasses, which reach them through the two getters;
     * nothing here draws.
     */
    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /** How far the user has pulled, from 0 to 1 (1 = far enough to refresh). */
    public abstract void setPercent(float percent);

    /** Moves the art by offset pixels, together with the layout's content. */
    public abstract void offsetTopAndBottom(int offset);
}
