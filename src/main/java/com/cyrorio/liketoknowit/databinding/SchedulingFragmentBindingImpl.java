/*
 * Exposes the scheduling_fragment layout through a ViewDataBinding with no expressions. Its
 * ConstraintLayout root holds a calendar view, a fragment container, a scroll view, a spacer and
 * three included layouts. mapBindings sorts the tree into an eight-slot array. The private
 * constructor casts the plain views and wraps each included root with its own binding class's bind
 * method, leaving an include's field null when its view is missing. invalidateAll then sets the
 * one dirty bit, which executeBindings clears without touching any view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of scheduling_fragment, the class DataBinderMapperImpl creates for this layout. The
 * screens use SchedulingFragmentBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class SchedulingFragmentBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids to slots 1 to 7, with slot 0 kept for the root ConstraintLayout. Three of the ids
     * (main_header, set_date_header and toolbar_include) name the roots of included layouts.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.calendar_view, 1);
        // main_header is in slot 2, and the constructor wraps that view with
        // ItemScheduledMainHeaderBinding rather than casting it.
        sViewsWithIds.put(R.id.main_header, 2);
        sViewsWithIds.put(R.id.schedule_container, 3);
        sViewsWithIds.put(R.id.scheduling_scroll_view, 4);
        sViewsWithIds.put(R.id.set_date_header, 5);
        sViewsWithIds.put(R.id.set_date_header_spacer, 6);
        sViewsWithIds.put(R.id.toolbar_include, 7);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout scheduledPostsLayout;
    @NonNull
    public final com.kizitonwose.calendarview.CalendarView calendarView;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.ItemScheduledMainHeaderBinding mainHeader;
    @NonNull
    public final androidx.fragment.app.FragmentContainerView scheduleContainer;
    @NonNull
    public final android.widget.ScrollView schedulingScrollView;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.ItemScheduledSetDateHeaderBinding setDateHeader;
    @NonNull
    public final android.view.View setDateHeaderSpacer;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.ToolbarLayoutBinding toolbarInclude;

    public SchedulingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the root plus seven mapped ids. Any id missing from the inflated tree leaves a
        // null slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private SchedulingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares no observable fields, so onFieldChange is never given one to handle.
        super(bindingComponent, root, 0);
        this.scheduledPostsLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, which mapBindings used to fill slot 0.
        this.scheduledPostsLayout.setTag(null);
        // Casts to the CalendarView class from the com.kizitonwose.calendarview library, so the
        // layout must use that exact widget type under this id.
        this.calendarView = (com.kizitonwose.calendarview.CalendarView) bindings[1];
        // A null slot yields a null field instead of a call to bind, which is why mainHeader is
        // marked @Nullable.
        this.mainHeader = (bindings[2] != null) ? com.cyrorio.liketoknowit.databinding.ItemScheduledMainHeaderBinding.bind((android.view.View) bindings[2]) : null;
        this.scheduleContainer = (androidx.fragment.app.FragmentContainerView) bindings[3];
        this.schedulingScrollView = (android.widget.ScrollView) bindings[4];
        // Same null guard as mainHeader, wrapping slot 5 with ItemScheduledSetDateHeaderBinding.
        this.setDateHeader = (bindings[5] != null) ? com.cyrorio.liketoknowit.databinding.ItemScheduledSetDateHeaderBinding.bind((android.view.View) bindings[5]) : null;
        this.setDateHeaderSpacer = (android.view.View) bindings[6];
        // Slot 7 holds the toolbar include's root, wrapped with ToolbarLayoutBinding or left null
        // if absent.
        this.toolbarInclude = (bindings[7] != null) ? com.cyrorio.liketoknowit.databinding.ToolbarLayoutBinding.bind((android.view.View) bindings[7]) : null;
        // Stores this binding on the root view so it can be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, and any non-zero value marks a pending pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flag.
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
            // Taking and zeroing the flags together under the lock keeps a concurrent
            // invalidateAll from being lost.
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
