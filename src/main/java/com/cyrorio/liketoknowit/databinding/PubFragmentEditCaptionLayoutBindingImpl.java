/*
 * Exposes the edit-caption screen's views through a data binding that writes nothing to them. A
 * static table gives each of twelve ids a slot from 1 to 12. mapBindings fills a 13-slot array
 * with the matching views and puts the root in slot 0. The private constructor casts each slot
 * into a public final field. The toolbar include is the one optional element and is bound only
 * when its view was found. After that, the binding follows the same invalidate, pending and
 * execute cycle as the others, with one dirty bit.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of pub_fragment_edit_caption_layout, the class DataBinderMapperImpl creates for this layout. The
 * screens use PubFragmentEditCaptionLayoutBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class PubFragmentEditCaptionLayoutBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the alphabetical order of the ids. Each number must match the bindings
        // index read in the private constructor, and the highest, 12, sets the array size of 13.
        sViewsWithIds.put(R.id.caption_text, 1);
        sViewsWithIds.put(R.id.categories_layout, 2);
        sViewsWithIds.put(R.id.category_description, 3);
        sViewsWithIds.put(R.id.category_title, 4);
        sViewsWithIds.put(R.id.character_count, 5);
        sViewsWithIds.put(R.id.edit_caption_separator, 6);
        sViewsWithIds.put(R.id.layout, 7);
        sViewsWithIds.put(R.id.no_image_text, 8);
        sViewsWithIds.put(R.id.post_image, 9);
        sViewsWithIds.put(R.id.spacer, 10);
        sViewsWithIds.put(R.id.title_text, 11);
        // The slot for toolbar_include receives the included view, which the constructor wraps in
        // a binding of its own.
        sViewsWithIds.put(R.id.toolbar_include, 12);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout topLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText captionText;
    @NonNull
    public final androidx.compose.ui.platform.ComposeView categoriesLayout;
    @NonNull
    public final android.widget.TextView categoryDescription;
    @NonNull
    public final android.widget.TextView categoryTitle;
    @NonNull
    public final android.widget.TextView characterCount;
    @NonNull
    public final android.view.View editCaptionSeparator;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layout;
    @NonNull
    public final android.widget.TextView noImageText;
    @NonNull
    public final com.cyrorio.liketoknowit.widgets.RsGlideImageView postImage;
    @NonNull
    public final android.view.View spacer;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText titleText;
    /**
     * Null when slot 12 was empty, so callers must check it before use.
     */
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.PubIncludeToolbarLayoutBinding toolbarInclude;

    public PubFragmentEditCaptionLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots are needed: the root at index 0 plus the twelve mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PubFragmentEditCaptionLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.topLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the root has its tag cleared; the other views are just taken by id.
        this.topLayout.setTag(null);
        this.captionText = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.categoriesLayout = (androidx.compose.ui.platform.ComposeView) bindings[2];
        this.categoryDescription = (android.widget.TextView) bindings[3];
        this.categoryTitle = (android.widget.TextView) bindings[4];
        this.characterCount = (android.widget.TextView) bindings[5];
        this.editCaptionSeparator = (android.view.View) bindings[6];
        this.layout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[7];
        this.noImageText = (android.widget.TextView) bindings[8];
        this.postImage = (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[9];
        this.spacer = (android.view.View) bindings[10];
        this.titleText = (com.google.android.material.textfield.TextInputEditText) bindings[11];
        // PubIncludeToolbarLayoutBinding.bind runs only on a non-null view, and the field is left
        // null otherwise.
        this.toolbarInclude = (bindings[12] != null) ? com.cyrorio.liketoknowit.databinding.PubIncludeToolbarLayoutBinding.bind((android.view.View) bindings[12]) : null;
        setRootTag(root);
        // Runs last, after every field is assigned, so the rebind it schedules starts from a fully
        // built binding.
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
                // Stays true until executeBindings zeroes the flags, whatever the views hold.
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
            // The flags are reset under the lock, and no view is written because the layout has no
            // expressions.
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
