/*
 * Binds the global search fragment layout: a LinearLayout root holding the search toolbar, a frame
 * for an influencer toolbar, a filter list, a results list, a shadow view and a sort label. Two of
 * these are included layouts, the global search toolbar and the publisher toolbar, and each is
 * wrapped in its own binding. The rest are cast straight from the slot array. Nothing in the
 * layout is data-bound, so each rebind just clears the dirty flag and callers set the views'
 * content through the public fields.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of global_search_fragment, the class DataBinderMapperImpl creates for this layout. The
 * screens use GlobalSearchFragmentBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class GlobalSearchFragmentBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven ids fill slots 1 to 7 in put order. For example, recycler_view goes to slot 4,
        // which the constructor casts to recyclerView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.global_search_toolbar, 1);
        sViewsWithIds.put(R.id.influencer_toolbar, 2);
        sViewsWithIds.put(R.id.influencer_toolbar_area, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
        sViewsWithIds.put(R.id.recycler_view_filter, 5);
        sViewsWithIds.put(R.id.shadow_view, 6);
        sViewsWithIds.put(R.id.sorted_by_view, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.GlobalSearchToolbarBinding globalSearchToolbar;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.ToolbarGlobalPublisherViewLayoutBinding influencerToolbar;
    @NonNull
    public final android.widget.FrameLayout influencerToolbarArea;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerViewFilter;
    @NonNull
    public final android.view.View shadowView;
    @NonNull
    public final android.widget.TextView sortedByView;

    public GlobalSearchFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus seven mapped views. The count must be at least the largest slot
        // plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private GlobalSearchFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slots 1 and 2 hold include roots. A null slot gives a null binding, so code using
        // globalSearchToolbar or influencerToolbar must check for null.
        this.globalSearchToolbar = (bindings[1] != null) ? com.cyrorio.liketoknowit.databinding.GlobalSearchToolbarBinding.bind((android.view.View) bindings[1]) : null;
        this.influencerToolbar = (bindings[2] != null) ? com.cyrorio.liketoknowit.databinding.ToolbarGlobalPublisherViewLayoutBinding.bind((android.view.View) bindings[2]) : null;
        this.influencerToolbarArea = (android.widget.FrameLayout) bindings[3];
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[4];
        this.recyclerViewFilter = (androidx.recyclerview.widget.RecyclerView) bindings[5];
        this.shadowView = (android.view.View) bindings[6];
        this.sortedByView = (android.widget.TextView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, and again after each
     * invalidateAll, because both leave a nonzero flag.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for every id, so setting any data-binding variable on this binding has no
     * effect.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Swaps the flags to zero under the lock. With no expressions, the pass does no view work.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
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
