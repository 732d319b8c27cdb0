/*
 * Implements the country bottom-sheet binding. The constructor maps seven views into the
 * base-class fields, and executeBindings hands the view model's countryPublishers list to the
 * RecyclerView through setAdapterFlatData. setViewModel registers the view model as observable
 * slot 0, so its whole-object change notifications set dirty bit 0x1 through onFieldChange without
 * a new setViewModel call. invalidateAll sets bit 0x2, and executeBindings takes and clears
 * mDirtyFlags under the lock and rebinds when either bit is set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

public class CountryBottomSheetRecommendedProfileBindingImpl extends CountryBottomSheetRecommendedProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps untagged view ids to slots 3 to 6; slots 0 to 2 are the tagged root layout, toolbar and
     * recycler view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.recommended_profile_carousel_item_account_profile_country_text_view, 3);
        sViewsWithIds.put(R.id.toolbar_separator, 4);
        sViewsWithIds.put(R.id.dynamic_container_bottom_sheet_recommended_profiles, 5);
        sViewsWithIds.put(R.id.dynamic_container_product_card_carousel_container, 6);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CountryBottomSheetRecommendedProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CountryBottomSheetRecommendedProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: 5 and 6 are the containers, 2 the recycler
        // view, 1 the toolbar, and 3 and 4 the toolbar include and separator.
        super(bindingComponent, root, 1, (androidx.fragment.app.FragmentContainerView) bindings[5]
                , (com.cyrorio.liketoknowit.productcard.ProductCarouselContainerLayout) bindings[6]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.view.View) bindings[3]
                , (android.view.View) bindings[4]
        );
        // The root layout has no base-class field and is kept here only to clear its tag.
        mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        mboundView0.setTag(null);
        recyclerView.setTag(null);
        toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with the invalidate-all bit 0x2, which the 0x3 mask in
            // executeBindings accepts, so the next pass rebinds the list.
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
        // Only variable id 2 is accepted; any other id returns false.
        if (2 == variableId) {
            setViewModel((com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel ViewModel) {
        // Swaps the observed object in slot 0; a null view model is only unregistered and later
        // yields a null list.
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
        // Example: a notification with field id 0 sets bit 0x1 and returns true, which schedules a
        // rebind; any other id returns false and leaves the list alone.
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel viewModel = mViewModel;
        java.util.List<com.cyrorio.liketoknowit.publishers.model.Publisher> viewModelCountryPublishers = null;

        if ((dirtyFlags & 0x3L) != 0) {


            if (viewModel != null) {
                // read viewModel.countryPublishers
                viewModelCountryPublishers = viewModel.getCountryPublishers();
            }
        }
        // A null view model passes null to setAdapterFlatData rather than skipping the call.
        if ((dirtyFlags & 0x3L) != 0) {

            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setAdapterFlatData(this.recyclerView, viewModelCountryPublishers);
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
