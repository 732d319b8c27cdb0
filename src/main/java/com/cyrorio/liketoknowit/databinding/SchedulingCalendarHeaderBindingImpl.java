/*
 * Exposes the scheduling_calendar_header layout, a FrameLayout root that includes the day legend,
 * through a ViewDataBinding with no expressions. mapBindings finds the included legend's root view
 * by id, and the constructor wraps that view with SchedulingCalendarDayLegendBinding.bind. The
 * resulting legendLayout field gives access to the legend's own views. invalidateAll then sets the
 * single dirty bit, which an empty executeBindings pass clears.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of scheduling_calendar_header, the class DataBinderMapperImpl creates for this layout. The
 * screens use SchedulingCalendarHeaderBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class SchedulingCalendarHeaderBindingImpl extends ViewDataBinding {

    /**
     * Null because the include is resolved through sViewsWithIds and bind rather than through
     * IncludedLayouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The included legend's root view, found by id legendLayout, goes to slot 1.
        sViewsWithIds.put(R.id.legendLayout, 1);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.SchedulingCalendarDayLegendBinding legendLayout;

    public SchedulingCalendarHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the root plus the included legend view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SchedulingCalendarHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after mapBindings has used it to fill slot 0.
        this.mboundView0.setTag(null);
        // If no view with id legendLayout is in the tree, slot 1 stays null and so does this
        // field, so callers must check it before use.
        this.legendLayout = (bindings[1] != null) ? com.cyrorio.liketoknowit.databinding.SchedulingCalendarDayLegendBinding.bind((android.view.View) bindings[1]) : null;
        // Stores this binding on the root view for lookup from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag bit, set to mark one pending pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and reset happen under the lock that invalidateAll also takes, so a pending
            // flag is consumed once.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // No binding expressions.
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
