/*
 * Binds one add-to-list row. Starting from the view model's item, it walks to the list's display
 * name and to the image URL of the product in the list's latest wish, then sets the text, the
 * Glide image and a row click listener. setViewModel and invalidateAll only set bits in
 * mDirtyFlags and request a rebind. executeBindings takes and clears those bits under the lock and
 * writes the views when 0x1 or 0x2 is set. The view model is not observed, so its later changes
 * reach the views only through another setViewModel or invalidateAll.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AddToListListItemBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @Nullable
    private OnClickListenerImpl mViewModelSelectListAndroidViewViewOnClickListener;
    // AddToListListItemBinding is a final ViewBinding class, so the views and the variable are held here
    @NonNull
    public final android.widget.TextView displayName;
    @NonNull
    public final com.cyrorio.liketoknowit.widgets.RsGlideImageView productImage;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout wholeView;
    @Nullable
    protected com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel mViewModel;

    public AddToListListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: mapBindings puts the root layout at 0, the product image at 1 and the
        // display name at 2, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AddToListListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local observable fields are declared, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.displayName = (android.widget.TextView) bindings[2];
        this.productImage = (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[1];
        this.wholeView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.displayName.setTag(null);
        this.productImage.setTag(null);
        this.wholeView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills all three views; without a view model
        // they get null text, a null URL and no listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 is the invalidate-all bit beside the viewModel bit
                // 0x1, and both fall inside the 0x3 mask that executeBindings checks.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only variable id 2 is accepted, the same id setViewModel passes to
        // notifyPropertyChanged; any other id returns false and changes nothing.
        if (2 == variableId) {
            setViewModel((com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so a setViewModel on another thread during the pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelListDisplayName = null;
        java.lang.String viewModelListProductProductImageUrl = null;
        com.cyrorio.liketoknowit.wishcollection.model.WishCollection viewModelList = null;
        com.cyrorio.liketoknowit.wishcollection.model.Wish viewModelListProduct = null;
        com.cyrorio.liketoknowit.discover.model.Product viewModelListProductProduct = null;
        OnClickListenerImpl viewModelSelectList = null;
        com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel viewModel = mViewModel;
        com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewHolder.Item viewModelListItem = null;

        // Each getter runs only if the link before it is non-null. A null item, list, latest wish
        // or product leaves every value below it null, and those nulls are still written to the
        // views.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.item
                    viewModelListItem = viewModel.getItem();
                    // read viewModel::selectList
                    viewModelSelectList = (((mViewModelSelectListAndroidViewViewOnClickListener == null) ? (mViewModelSelectListAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelSelectListAndroidViewViewOnClickListener).setValue(viewModel));
                }


                if (viewModelListItem != null) {
                    // read viewModel.item.list
                    viewModelList = viewModelListItem.getList();
                }


                if (viewModelList != null) {
                    // read viewModel.item.list.displayName
                    viewModelListDisplayName = viewModelList.getDisplayName();
                    // read viewModel.item.list.latestProduct
                    viewModelListProduct = viewModelList.getLatestWish();
                }


                if (viewModelListProduct != null) {
                    // read viewModel.item.list.latestProduct.product
                    viewModelListProductProduct = viewModelListProduct.getProduct();
                }


                if (viewModelListProductProduct != null) {
                    // read viewModel.item.list.latestProduct.product.imageUrl
                    viewModelListProductProductImageUrl = viewModelListProductProduct.getImageUrl();
                }
        }
        // Example: after invalidateAll the flags are 0x2, and 0x2 & 0x3 = 0x2, so all three views
        // are written; with flags 0 nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.displayName, viewModelListDisplayName);
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setGlideUrl(this.productImage, viewModelListProductProductImageUrl);
            this.wholeView.setOnClickListener(viewModelSelectList);
        }
    }
    /**
     * Forwards a row click, together with the clicked view, to the bound view model's selectList.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel value;
        public OnClickListenerImpl setValue(com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel value) {
            this.value = value;
            // A null target yields null instead of this listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.selectList(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/
}
