/*
 * Exposes the views of the scheduling_calendar_day_legend layout, a LinearLayout with seven
 * TextViews, through a ViewDataBinding with no expressions. The root is public here as
 * legendLayout, not held privately. mapBindings fills an eight-slot array, the private constructor
 * casts slot 0 to the LinearLayout and slots 1 to 7 to the TextViews, and invalidateAll marks the
 * single dirty bit. executeBindings clears that bit, and hasPendingBindings reflects it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of scheduling_calendar_day_legend, the class DataBinderMapperImpl creates for this layout. The
 * screens use SchedulingCalendarDayLegendBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class SchedulingCalendarDayLegendBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each legend text id to its slot. The ids run in order from 1 to 7, matching the fields
     * legendText1 to legendText7.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, legendText1 lands in bindings[1], and legendText7 lands in bindings[7], the
        // last slot.
        sViewsWithIds.put(R.id.legendText1, 1);
        sViewsWithIds.put(R.id.legendText2, 2);
        sViewsWithIds.put(R.id.legendText3, 3);
        sViewsWithIds.put(R.id.legendText4, 4);
        sViewsWithIds.put(R.id.legendText5, 5);
        sViewsWithIds.put(R.id.legendText6, 6);
        sViewsWithIds.put(R.id.legendText7, 7);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout legendLayout;
    @NonNull
    public final android.widget.TextView legendText1;
    @NonNull
    public final android.widget.TextView legendText2;
    @NonNull
    public final android.widget.TextView legendText3;
    @NonNull
    public final android.widget.TextView legendText4;
    @NonNull
    public final android.widget.TextView legendText5;
    @NonNull
    public final android.widget.TextView legendText6;
    @NonNull
    public final android.widget.TextView legendText7;

    public SchedulingCalendarDayLegendBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the root plus the seven text ids, so every index from 0 to 7 is used. An
        // unmatched id leaves a null slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private SchedulingCalendarDayLegendBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, so the base class never routes a field change here.
        super(bindingComponent, root, 0);
        this.legendLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the root LinearLayout, which mapBindings used to fill slot 0.
        this.legendLayout.setTag(null);
        this.legendText1 = (android.widget.TextView) bindings[1];
        this.legendText2 = (android.widget.TextView) bindings[2];
        this.legendText3 = (android.widget.TextView) bindings[3];
        this.legendText4 = (android.widget.TextView) bindings[4];
        this.legendText5 = (android.widget.TextView) bindings[5];
        this.legendText6 = (android.widget.TextView) bindings[6];
        // Each cast throws ClassCastException if the layout gives that id a view that is not a
        // TextView.
        this.legendText7 = (android.widget.TextView) bindings[7];
        // Stores this binding on the root view so it can be retrieved from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The one flag bit, which marks a pending pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means executeBindings has not yet consumed the last invalidation.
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
            // Taking and clearing the flags in one locked step means each invalidation is acted on
            // once.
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
