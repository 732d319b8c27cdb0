/*
 * Binds the favorites container layout. A RelativeLayout root holds an app bar with a search
 * toolbar, a tab row with its separator, a swipe-disabled view pager and a no_auth_layout page.
 * Plain views are cast from the slot array filled by mapBindings. The search toolbar and the
 * no-auth page are included layouts wrapped in their own bindings. The layout has no variables or
 * observed fields, so rebinding only clears the dirty flag.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of fragment_favorites_container_layout, the class DataBinderMapperImpl creates for this layout. The
 * screens use FragmentFavoritesContainerLayoutBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class FragmentFavoritesContainerLayoutBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both included layouts are listed here by id, because sIncludes is null. Their root views
        // therefore land in slots 3 and 4 like any other view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.favorites_tablayout, 1);
        sViewsWithIds.put(R.id.favorites_tablayout_separator, 2);
        sViewsWithIds.put(R.id.global_search_toolbar, 3);
        sViewsWithIds.put(R.id.no_auth_layout, 4);
        sViewsWithIds.put(R.id.toolbar_layout, 5);
        sViewsWithIds.put(R.id.view_pager, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final com.google.android.material.tabs.TabLayout favoritesTablayout;
    @NonNull
    public final android.view.View favoritesTablayoutSeparator;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.GlobalSearchToolbarBinding globalSearchToolbar;
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.NoAuthTabPageBinding noAuthLayout;
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout toolbarLayout;
    @NonNull
    public final com.cyrorio.liketoknowit.utilities.SwipeDisabledViewPager viewPager;

    public FragmentFavoritesContainerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus the six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentFavoritesContainerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: this binding observes no objects, so onFieldChange has nothing to
        // handle and returns false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.favoritesTablayout = (com.google.android.material.tabs.TabLayout) bindings[1];
        this.favoritesTablayoutSeparator = (android.view.View) bindings[2];
        // An included layout's slot holds that layout's root view, and bind wraps it in the
        // layout's own binding. An empty slot, as when the id is absent from the inflated tree,
        // leaves the field null. That is why these two fields are @Nullable while the rest are
        // @NonNull.
        this.globalSearchToolbar = (bindings[3] != null) ? com.cyrorio.liketoknowit.databinding.GlobalSearchToolbarBinding.bind((android.view.View) bindings[3]) : null;
        this.noAuthLayout = (bindings[4] != null) ? com.cyrorio.liketoknowit.databinding.NoAuthTabPageBinding.bind((android.view.View) bindings[4]) : null;
        this.toolbarLayout = (com.google.android.material.appbar.AppBarLayout) bindings[5];
        this.viewPager = (com.cyrorio.liketoknowit.utilities.SwipeDisabledViewPager) bindings[6];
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

    /**
     * Takes and clears the flags under the same lock invalidateAll uses. An invalidation that
     * arrives during this pass is therefore kept for the next one instead of being lost.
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
