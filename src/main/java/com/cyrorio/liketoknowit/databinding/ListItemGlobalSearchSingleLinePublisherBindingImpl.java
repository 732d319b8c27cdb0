/*
 * Keeps a publisher row's avatar and name in step with its PublisherSingleLineItemViewModel.
 * setViewModel registers the model as observed field 0 and sets bit 0x1. A whole-object change
 * from the model sets the same bit through onFieldChange, and invalidateAll sets bit 0x2. Each of
 * these leads to a rebind, in which executeBindings reads the image URL and display name and
 * pushes them into the avatar adapter and the text view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Binds a PublisherSingleLineItemViewModel to a publisher row: the avatar from its image URL and
 * the name field from its display name. The follow button and the row's click are set by
 * PublisherSingleLineItemViewHolder.
 */
public class ListItemGlobalSearchSingleLinePublisherBindingImpl extends ListItemGlobalSearchSingleLinePublisherBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root (item_view); 1 the avatar and 2 the name are found by their binding
        // tags, the follow button by its id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.follow_button, 3);
    }

    public ListItemGlobalSearchSingleLinePublisherBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ListItemGlobalSearchSingleLinePublisherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: local field 0 is the view model (a BaseObservable).
        super(bindingComponent, root, 1
            , (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.cyrorio.liketoknowit.widgets.FollowButton) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the tags that let mapBindings find the avatar, name and root.
        this.avatarView.setTag(null);
        this.displayNameField.setTag(null);
        this.itemView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the all-flag here, kept apart from the model's 0x1. executeBindings
                // treats both the same through its 0x3 mask.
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
        // Only BR.viewModel is accepted, and the cast throws if variable is another type. Other
        // ids return false without touching state.
        if (com.cyrorio.liketoknowit.BR.viewModel == variableId) {
            setViewModel((com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel ViewModel) {
        // Moves the observer from the previous model to this one first, so notifyChange on the old
        // model no longer dirties this row. Passing null just drops the old registration.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells callbacks registered on this binding that BR.viewModel changed. The rebind is
        // scheduled by the next line.
        notifyPropertyChanged(com.cyrorio.liketoknowit.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one, matching the count of 1 given to the base constructor.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel ViewModel, int fieldId) {
        // Its properties are not @Bindable, so only a whole-object change (notifyChange) rebinds.
        if (fieldId == com.cyrorio.liketoknowit.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelImageUrl = null;
        java.lang.String viewModelDisplayName = null;
        com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel viewModel = mViewModel;

        // Example: after setViewModel the flags are 0x1, and 0x1 & 0x3 is 1, so the getters run.
        // After invalidateAll, 0x2 & 0x3 is 2, so they run too. A null model skips the getters and
        // both values stay null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.imageUrl
                    viewModelImageUrl = viewModel.getImageUrl();
                    // read viewModel.displayName
                    viewModelDisplayName = viewModel.getDisplayName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both views are written on every dirty pass, nulls included, so a row rebound with a
            // null model still receives null for its image URL and name.
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setAvatarUrl(this.avatarView, viewModelImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.displayNameField, viewModelDisplayName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
