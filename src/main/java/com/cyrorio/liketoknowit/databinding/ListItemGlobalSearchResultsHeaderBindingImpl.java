/*
 * Builds the results header binding from an inflated view. mapBindings fills five slots from the
 * ids in sViewsWithIds, and the constructor hands four of them to the base class as its public
 * fields. The layout has no expressions or variables, so the dirty-flag cycle only meets
 * ViewDataBinding's contract, and each rebind just clears the flag.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Binds list_item_global_search_results_header; the layout has no binding expressions, so its views are only
 * located by id.
 */
public class ListItemGlobalSearchResultsHeaderBindingImpl extends ListItemGlobalSearchResultsHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow put order: the title is 1, the influencers button 2, the posts
        // button 3 and the matching brands view 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.influencers_button, 2);
        sViewsWithIds.put(R.id.posts_button, 3);
        sViewsWithIds.put(R.id.matching_brands, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ListItemGlobalSearchResultsHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListItemGlobalSearchResultsHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: slot 2 first as
        // influencersButton, then slots 4, 3 and 1. Swapping them would put a view in the wrong
        // field or fail a cast, since slot 4 is the ComposeView.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.compose.ui.platform.ComposeView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the single all-flag. The following requestRebind schedules
                // executeBindings.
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
