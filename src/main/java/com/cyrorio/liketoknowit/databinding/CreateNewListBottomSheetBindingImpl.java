/*
 * Locates every id-bearing view of the create-new-list bottom sheet and keeps each one in a public
 * final field. mapBindings fills an eleven-slot array from the ids below, and the private
 * constructor casts each slot to its view type. With no variables and no expressions, setVariable
 * refuses every id and executeBindings only clears the dirty flags, so the class serves as a
 * holder of view references.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of create_new_list_bottom_sheet, the class DataBinderMapperImpl creates for this layout. The
 * screens use CreateNewListBottomSheetBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class CreateNewListBottomSheetBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots run from 1 to 10 in the order the ids are put here, with slot 0 kept for the root
        // ScrollView. Any id added must take the next slot and raise the count of 11 passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.create_new_list_bottom_sheet_content, 1);
        sViewsWithIds.put(R.id.cancel, 2);
        sViewsWithIds.put(R.id.cancel_bg, 3);
        sViewsWithIds.put(R.id.drag_handle, 4);
        sViewsWithIds.put(R.id.list_name_input, 5);
        sViewsWithIds.put(R.id.product_image, 6);
        sViewsWithIds.put(R.id.save, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.toolbar_separator, 10);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    public final android.widget.LinearLayout createNewListBottomSheetContent;
    @NonNull
    public final android.widget.ImageView cancel;
    @NonNull
    public final android.view.View cancelBg;
    @NonNull
    public final android.widget.ImageView dragHandle;
    @NonNull
    public final android.widget.EditText listNameInput;
    @NonNull
    public final com.cyrorio.liketoknowit.widgets.RsGlideImageView productImage;
    @NonNull
    public final android.widget.TextView save;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout toolbar;
    @NonNull
    public final android.view.View toolbarSeparator;

    public CreateNewListBottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CreateNewListBottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // The root's tag is set to null before setRootTag stores this binding on the root under
        // the data-binding id.
        this.mboundView0.setTag(null);
        this.createNewListBottomSheetContent = (android.widget.LinearLayout) bindings[1];
        this.cancel = (android.widget.ImageView) bindings[2];
        this.cancelBg = (android.view.View) bindings[3];
        this.dragHandle = (android.widget.ImageView) bindings[4];
        this.listNameInput = (android.widget.EditText) bindings[5];
        this.productImage = (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[6];
        this.save = (android.widget.TextView) bindings[7];
        this.title = (android.widget.TextView) bindings[8];
        this.toolbar = (androidx.constraintlayout.widget.ConstraintLayout) bindings[9];
        this.toolbarSeparator = (android.view.View) bindings[10];
        setRootTag(root);
        // Marks the binding dirty and schedules a pass, so hasPendingBindings reports true until
        // executeBindings has run once.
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
            // mDirtyFlags starts as all ones and invalidateAll sets it to 1. Either way any
            // nonzero value counts as pending, and only executeBindings returns it to 0.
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
