/*
 * Holds the views of the create-new-list row. mapBindings fills a three-slot array, with slot 0
 * holding the root and slots 1 and 2 holding the add image and text, and the private constructor
 * casts them into public fields. Unlike the sheet bindings, the root itself is public as
 * createNewList.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of create_new_list_list_item, the class DataBinderMapperImpl creates for this layout. The
 * screens use CreateNewListListItemBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class CreateNewListListItemBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so these start at 1 and the count passed to mapBindings is 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.add_image_view, 1);
        sViewsWithIds.put(R.id.add_text, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout createNewList;
    @NonNull
    public final android.widget.ImageView addImageView;
    @NonNull
    public final android.widget.TextView addText;

    public CreateNewListListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CreateNewListListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.createNewList = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is nulled before setRootTag stores this binding on the root view.
        this.createNewList.setTag(null);
        this.addImageView = (android.widget.ImageView) bindings[1];
        this.addText = (android.widget.TextView) bindings[2];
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

    /**
     * Returning false tells a caller passing any variable id that this layout takes none.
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and zeroed under the same lock that invalidateAll uses, so a concurrent
        // invalidate is either seen here or left pending for the next pass.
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
