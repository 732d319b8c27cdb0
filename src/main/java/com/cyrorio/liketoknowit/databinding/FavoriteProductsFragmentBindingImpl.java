/*
 * Binds the favorite products screen to its view model. The constructor maps the inflated view
 * tree into slots, clears the layout's binding tags and schedules a first pass; executeBindings
 * later copies the view model's list and content flag into the views. Changes arrive through
 * setViewModel or through observer callbacks routed by onFieldChange, and each sets a bit in
 * mDirtyFlags under the instance lock; executeBindings takes and clears those bits before it reads
 * the view model. The included empty-state binding is kept in step at each point: invalidation,
 * pending checks, lifecycle owner and every binding pass.
 */
package com.cyrorio.liketoknowit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

public class FavoriteProductsFragmentBindingImpl extends FavoriteProductsFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots are mapped; the root at slot 0 includes favorite_products_empty_state_layout,
        // whose binding lands in slot 3 and becomes nullData.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"favorite_products_empty_state_layout"},
            new int[] {3},
            new int[] {R.layout.favorite_products_empty_state_layout});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout constraintRoot;

    public FavoriteProductsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FavoriteProductsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares two local fields, whose slots 0 and 1 match the two cases in onFieldChange;
        // slot 1 holds the view model registered in setViewModel.
        super(bindingComponent, root, 2
            , (com.cyrorio.liketoknowit.databinding.FavoriteProductsEmptyStateLayoutBinding) bindings[3]
            , (com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.constraintRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.constraintRoot.setTag(null);
        // Makes nullData a contained binding of this one, so its rebind requests are routed
        // through this binding.
        setContainedBinding(this.nullData);
        this.pullToRefreshLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with a single bit and schedules the first binding
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies inside the 0x6 mask that executeBindings tests, so the first pass
                // binds every view even before any view model is set.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the included layout as well, so its own bindings rerun when
        // executeBindingsOn reaches it.
        nullData.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Bindings count as pending if either this layout or the included one still has dirty
        // bits.
        if (nullData.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 2, the same id that setViewModel notifies; any other id returns
        // false so the caller knows it was ignored.
        if (2 == variableId) {
            setViewModel((com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel ViewModel) {
        // Moves the observer in slot 1 from the previous view model to this one, so that object's
        // changes reach onChangeViewModel; a null argument just drops the old registration.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks the view model as changed, and because it falls inside mask 0x6 the
            // next pass re-reads data and showContent.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Hands the same lifecycle owner down to the included layout.
        nullData.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeNullData((com.cyrorio.liketoknowit.databinding.FavoriteProductsEmptyStateLayoutBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNullData(com.cyrorio.liketoknowit.databinding.FavoriteProductsEmptyStateLayoutBinding NullData, int fieldId) {
        // Only a whole-object change (BR._all) marks nullData dirty; a change to a single property
        // returns false and sets nothing.
        if (fieldId == com.cyrorio.liketoknowit.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel ViewModel, int fieldId) {
        // A whole-object change on the view model sets the same bit as setViewModel, so the next
        // pass reads the list and flag again.
        if (fieldId == com.cyrorio.liketoknowit.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the bits in one locked step, so a change that lands during the
            // pass sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel viewModel = mViewModel;
        java.util.List<com.cyrorio.liketoknowit.wishcollection.model.Wish> viewModelData = null;
        boolean viewModelShowContent = false;
        boolean viewModelShowContentNot = false;

        // Mask 0x6 covers the view model bit and the invalidate-all bit. With a null view model
        // the list stays null and showContent stays false, so the list is hidden and the empty
        // state is shown.
        if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.data
                        viewModelData = viewModel.getData();
                        // read viewModel.showContent
                        viewModelShowContent = viewModel.getShowContent();
                    }


                    // the empty state is shown whenever the content is not
                    viewModelShowContentNot = !viewModelShowContent;
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setVisibility(this.nullData.getRoot(), viewModelShowContentNot);
            this.nullData.setViewModel(viewModel);
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setVisibility(this.pullToRefreshLayout, viewModelShowContent);
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setAdapterData(this.recyclerView, viewModelData);
        }
        // Runs the included layout's pending bindings after nullData.setViewModel on every pass,
        // even when only bit 0x1 was set and this layout's views were left alone.
        executeBindingsOn(nullData);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): nullData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
