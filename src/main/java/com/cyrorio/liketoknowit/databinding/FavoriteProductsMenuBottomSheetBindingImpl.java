/*
 * Collects the views of the favorite-product menu sheet into public fields. mapBindings walks the
 * inflated tree and fills a fifteen-slot array, with slot 0 holding the root and slots 1 to 14
 * holding the id-mapped views, and the private constructor casts each slot to its type. The
 * block_publisher_menu slot is wrapped in its own BlockPublisherMenuLayoutBinding rather than kept
 * as a view. No variables or expressions exist, so the rebind cycle clears flags and sets nothing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of favorite_products_menu_bottom_sheet, the class DataBinderMapperImpl creates for this layout. The
 * screens use FavoriteProductsMenuBottomSheetBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class FavoriteProductsMenuBottomSheetBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The number given to each id is its slot. The put order and the constructor's indexes
        // must stay in step, and a new id means raising the count of 15 below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.add_product_to_list, 1);
        sViewsWithIds.put(R.id.alternate_publisher_menu, 2);
        sViewsWithIds.put(R.id.block_publisher_menu, 3);
        sViewsWithIds.put(R.id.cancel, 4);
        sViewsWithIds.put(R.id.cancel_bg, 5);
        sViewsWithIds.put(R.id.drag_handle, 6);
        sViewsWithIds.put(R.id.product_description, 7);
        sViewsWithIds.put(R.id.product_image, 8);
        sViewsWithIds.put(R.id.remove_product, 9);
        sViewsWithIds.put(R.id.show_now, 10);
        sViewsWithIds.put(R.id.title, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.toolbar_separator, 13);
        sViewsWithIds.put(R.id.view_post, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final android.widget.TextView addProductToList;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat alternatePublisherMenu;
    /**
     * Nullable, unlike the other fields, because the constructor leaves it null when slot 3 holds
     * no view.
     */
    @Nullable
    public final com.cyrorio.liketoknowit.databinding.BlockPublisherMenuLayoutBinding blockPublisherMenu;
    @NonNull
    public final android.widget.ImageView cancel;
    @NonNull
    public final android.view.View cancelBg;
    @NonNull
    public final android.widget.ImageView dragHandle;
    @NonNull
    public final android.widget.TextView productDescription;
    @NonNull
    public final com.cyrorio.liketoknowit.widgets.RsGlideImageView productImage;
    @NonNull
    public final android.widget.TextView removeProduct;
    @NonNull
    public final android.widget.TextView showNow;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout toolbar;
    @NonNull
    public final android.view.View toolbarSeparator;
    @NonNull
    public final android.widget.TextView viewPost;

    public FavoriteProductsMenuBottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FavoriteProductsMenuBottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Nulling the root's tag before setRootTag lets the root carry this binding under the
        // data-binding id.
        this.mboundView0.setTag(null);
        this.addProductToList = (android.widget.TextView) bindings[1];
        this.alternatePublisherMenu = (androidx.appcompat.widget.LinearLayoutCompat) bindings[2];
        // When slot 3 has a view, BlockPublisherMenuLayoutBinding.bind builds a binding for that
        // included layout, giving access to its own views. Without one, the field stays null
        // instead of bind being called with null.
        this.blockPublisherMenu = (bindings[3] != null) ? com.cyrorio.liketoknowit.databinding.BlockPublisherMenuLayoutBinding.bind((android.view.View) bindings[3]) : null;
        this.cancel = (android.widget.ImageView) bindings[4];
        this.cancelBg = (android.view.View) bindings[5];
        this.dragHandle = (android.widget.ImageView) bindings[6];
        this.productDescription = (android.widget.TextView) bindings[7];
        this.productImage = (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[8];
        this.removeProduct = (android.widget.TextView) bindings[9];
        this.showNow = (android.widget.TextView) bindings[10];
        this.title = (android.widget.TextView) bindings[11];
        this.toolbar = (androidx.constraintlayout.widget.ConstraintLayout) bindings[12];
        this.toolbarSeparator = (android.view.View) bindings[13];
        this.viewPost = (android.widget.TextView) bindings[14];
        setRootTag(root);
        // Leaves one dirty flag set and asks for a rebind, which later runs executeBindings to
        // clear it.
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
     * With no declared variables every id is refused, so setting a view model here has no effect
     * and returns false.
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
        // Taking and zeroing the flags in one synchronized block keeps a parallel invalidateAll
        // from being lost between the read and the reset.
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
