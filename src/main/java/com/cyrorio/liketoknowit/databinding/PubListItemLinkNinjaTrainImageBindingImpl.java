/*
 * Exposes the views of the pub_list_item_link_ninja_train_image layout, whose root is a
 * FrameLayout, through a ViewDataBinding with no expressions. mapBindings builds a four-slot
 * array, the private constructor casts the slots into fields, and invalidateAll marks one dirty
 * bit. executeBindings takes and clears that bit without touching any view, and hasPendingBindings
 * reports whether the bit is still set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of pub_list_item_link_ninja_train_image, the class DataBinderMapperImpl creates for this layout. The
 * screens use PubListItemLinkNinjaTrainImageBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class PubListItemLinkNinjaTrainImageBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the bindings array, where index 0 is the FrameLayout root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.product_image, 1);
        // For example, selected_alpha is put in slot 2 and is held as a plain View rather than a
        // widget subclass.
        sViewsWithIds.put(R.id.selected_alpha, 2);
        sViewsWithIds.put(R.id.selected_check, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.ImageView productImage;
    @NonNull
    public final android.view.View selectedAlpha;
    @NonNull
    public final android.widget.ImageView selectedCheck;

    public PubListItemLinkNinjaTrainImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is one root plus the three ids above. An id absent from the tree leaves its slot
        // null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PubListItemLinkNinjaTrainImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares no observable fields, so the base class never calls onFieldChange with one.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag, which mapBindings used to find slot 0.
        this.mboundView0.setTag(null);
        this.productImage = (android.widget.ImageView) bindings[1];
        this.selectedAlpha = (android.view.View) bindings[2];
        this.selectedCheck = (android.widget.ImageView) bindings[3];
        // Stores this binding on the root view for later lookup from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the single flag, and it marks the binding as needing one pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means an invalidation has not yet been consumed by executeBindings.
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
            // Read and reset happen as one locked step, so each invalidation is consumed once.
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
