/*
 * Hands the view model's publishers list to the RecyclerView through setAdapterFlatData.
 * setViewModel also registers the view model as observable field 0. A whole-object change
 * notification from it then marks the binding dirty through onFieldChange and onChangeViewModel,
 * without a new setViewModel call. Dirty bits 0x1 (view model) and 0x2 (invalidate all) gather in
 * mDirtyFlags and are taken and cleared under the lock by executeBindings.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Binds RecommendedProfilesViewModel.publishers into the recycler view; the other views are only
 * located by id.
 */
public class BottomSheetRecommendedProfilesBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Non-null here, unlike sIncludes: these ids let mapBindings find untagged views and store
     * them at slots 2 to 6.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.recommended_profile_carousel_item_account_profile_image_view, 2);
        sViewsWithIds.put(R.id.recommended_profile_carousel_item_account_username_text_view, 3);
        sViewsWithIds.put(R.id.toolbar_separator, 4);
        sViewsWithIds.put(R.id.dynamic_container_bottom_sheet_recommended_profiles, 5);
        sViewsWithIds.put(R.id.dynamic_container_product_card_carousel_container, 6);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // BottomSheetRecommendedProfilesBinding is a final ViewBinding class, so the bound view and the variable are held here
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @Nullable
    protected com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel mViewModel;

    public BottomSheetRecommendedProfilesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 and 1 are the tagged root layout and recycler view, and 2 to 6 come from
        // sViewsWithIds; only 0 and 1 are kept in fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private BottomSheetRecommendedProfilesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field, slot 0, which setViewModel fills with the view model.
        super(bindingComponent, root, 1);
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[1];
        mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        mboundView0.setTag(null);
        recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the invalidate-all bit 0x2, replacing any pending bits; both 0x1 and 0x2
            // pass the 0x3 mask in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the only accepted variable and matches notifyPropertyChanged(2) in setViewModel;
        // other ids return false.
        if (2 == variableId) {
            setViewModel((com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel ViewModel) {
        // Registers before storing, so any previous view model in slot 0 stops being observed; a
        // null argument leaves the slot unregistered.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel viewModel, int fieldId) {
        // Only field id 0, the data binding id for a change of the whole object, dirties the
        // binding. Notifications for a single property return false and trigger no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so bits set during the pass survive for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel viewModel = mViewModel;
        java.util.List<com.cyrorio.liketoknowit.publishers.model.Publisher> viewModelPublishers = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // A null view model passes a null list to setAdapterFlatData.
            if (viewModel != null) {
                // read viewModel.publishers
                viewModelPublishers = viewModel.getPublishers();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setAdapterFlatData(this.recyclerView, viewModelPublishers);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * flag mapping
     * flag 0 (0x1L): viewModel
     * flag mapping end
     */
}
