// The project's copy of the PullRefreshLayout library's layout (com.baoyz.widget; no registry
// serves it): a container of one scrolling child. Pulled down while the child is at its top, the
// child follows the finger and the refresh drawable above it fills in; released far enough, the
// layout starts refreshing and calls its OnRefreshListener, and the child stays moved down until
// setRefreshing(false).
package com.cyrorio.liketoknowit.pullrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Expects one content child beside the refreshView it adds itself. target() returns the first
 * child that is not refreshView, so any further children are ignored in measure, layout and touch
 * handling.
 */
public class PullRefreshLayout extends ViewGroup {

    /**
     * Called only when a pull is released past totalDragDistance, never by setRefreshing.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The content moves half as far as the finger: 100 px of pull past the slop shifts it 50 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final ImageView refreshView;
    /**
     * The pull in pixels that starts a refresh, 64 times the screen density, so 128 px at density
     * 2. It is also the height of refreshView and the content's resting offset while refreshing.
     */
    private final int totalDragDistance;
    /**
     * The minimum downward travel before a gesture counts as a pull; it is also subtracted from
     * the pull, so the content starts moving from 0 when dragging begins.
     */
    private final int touchSlop;
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    /**
     * The Y of the ACTION_DOWN that the current gesture is measured from.
     */
    private float initialY;
    /**
     * How far the content is shifted down from its laid-out top, in pixels, between 0 and 1.5
     * times totalDragDistance.
     */
    private int offset;
    /**
     * The running offset animation, kept so that a new one can cancel it.
     */
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDragDistance = Math.round(64 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added in the constructor, before any child from XML, so it is child 0.
        refreshView = new ImageView(context);
        addView(refreshView);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        refreshDrawable = drawable;
        refreshView.setImageDrawable(drawable);
    }

    public RefreshDrawable getRefreshDrawable() {
        return refreshDrawable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the refreshing state; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current value is ignored, so the drawable is not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // While refreshing, the content rests at exactly totalDragDistance, even when the user
            // pulled further.
            animateOffsetTo(totalDragDistance);
            if (refreshDrawable != null) {
                refreshDrawable.setPercent(1f);
                refreshDrawable.start();
            }
        } else {
            if (refreshDrawable != null) {
                refreshDrawable.stop();
            }
            // Refreshing is already false during the return animation, so setOffset drains the
            // drawable's percent back to 0 as the content moves up.
            animateOffsetTo(0);
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = target();
        if (target != null) {
            // The content fills the padded area exactly; refreshView gets the padded width and a
            // height of totalDragDistance.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        refreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalDragDistance, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = target();
        if (target != null) {
            // Adding offset keeps the content where a pull or refresh moved it when a relayout
            // happens.
            target.layout(left, top + offset, left + target.getMeasuredWidth(), top + offset + target.getMeasuredHeight());
        }
        // refreshView itself never moves; setOffset shifts only the drawable inside it.
        refreshView.layout(left, top, left + refreshView.getMeasuredWidth(), top + refreshView.getMeasuredHeight());
    }

    private boolean canChildScrollUp() {
        View target = target();
        // A direction of -1 asks whether the child can still scroll up, meaning it is not at its
        // top.
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pull can start only when the content is at its top and no refresh is running;
        // otherwise every touch goes to the child.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel past the slop counts; upward or small moves leave the
                // events with the child.
                if (ev.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes over the rest of the gesture, so later events arrive at
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that never became a pull are handled as in a plain ViewGroup.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Example at density 2 with a 16 px slop: a finger 300 px below initialY gives
                // (300 - 16) * 0.5 = 142, within the 0..192 clamp, so the offset is 142.
                float pulled = (ev.getY() - initialY - touchSlop) * DRAG_RATE;
                setOffset((int) Math.max(0f, Math.min(pulled, totalDragDistance * 1.5f)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                // With offset 142 ≥ 128 a refresh starts and the content eases back to 128; below
                // 128 it slides back to 0 and the listener is not called.
                if (offset >= totalDragDistance) {
                    // setRefreshing runs first, so the listener already sees isRefreshing() return
                    // true.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0);
                }
                return true;
            }
        }
        return true;
    }

    private void setOffset(int newOffset) {
        // View offsets are relative, so the child and the drawable are moved by the change, not by
        // the new value.
        int delta = newOffset - offset;
        offset = newOffset;
        View target = target();
        if (target != null) {
            target.offsetTopAndBottom(delta);
        }
        if (refreshDrawable != null) {
            refreshDrawable.offsetTopAndBottom(delta);
            if (!refreshing) {
                // the ring fills as the child is pulled down and empties as it moves back
                refreshDrawable.setPercent(Math.min(1f, offset / (float) totalDragDistance));
            }
        }
        // Redraws so the drawable's new percent and position show.
        invalidate();
    }

    private void animateOffsetTo(int to) {
        if (animator != null) {
            // Cancelling first keeps two animations from writing offset at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        // Each frame goes through setOffset, so the content, the drawable and its percent move
        // together.
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }
}
