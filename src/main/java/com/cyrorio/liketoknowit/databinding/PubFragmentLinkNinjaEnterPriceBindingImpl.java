/*
 * Binds the screen for entering a product price: an EditText, a currency Spinner, and back, cancel
 * and save controls. It is a data binding that writes nothing to them. The static table puts six
 * ids in slots 1 to 6, mapBindings fills a seven-slot array with the root at slot 0, and the
 * private constructor casts each slot into a field. The usual single-bit dirty cycle follows:
 * invalidateAll marks, hasPendingBindings reports and executeBindings clears.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of pub_fragment_link_ninja_enter_price, the class DataBinderMapperImpl creates for this layout. The
 * screens use PubFragmentLinkNinjaEnterPriceBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class PubFragmentLinkNinjaEnterPriceBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the alphabetical order of the ids. Changing one means changing the matching
        // bindings index below and, if the highest slot grows, the count of 7.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.cancel_button, 2);
        // Only the Spinner view is held; no adapter or selection is set by this binding.
        sViewsWithIds.put(R.id.currency_spinner, 3);
        sViewsWithIds.put(R.id.ln_top_line, 4);
        sViewsWithIds.put(R.id.product_price, 5);
        sViewsWithIds.put(R.id.save_button, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ImageView backButton;
    @NonNull
    public final android.widget.ImageView cancelButton;
    @NonNull
    public final android.widget.Spinner currencySpinner;
    @NonNull
    public final android.view.View lnTopLine;
    @NonNull
    public final android.widget.EditText productPrice;
    @NonNull
    public final android.widget.TextView saveButton;

    public PubFragmentLinkNinjaEnterPriceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PubFragmentLinkNinjaEnterPriceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The root must be a LinearLayout, or construction throws ClassCastException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.backButton = (android.widget.ImageView) bindings[1];
        this.cancelButton = (android.widget.ImageView) bindings[2];
        this.currencySpinner = (android.widget.Spinner) bindings[3];
        this.lnTopLine = (android.view.View) bindings[4];
        // Slot 5 must hold the EditText for product_price, matching the table above.
        this.productPrice = (android.widget.EditText) bindings[5];
        this.saveButton = (android.widget.TextView) bindings[6];
        setRootTag(root);
        // Called after all fields are set, so the pass it schedules starts from a fully built
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the lone dirty bit under the instance lock. requestRebind below then schedules
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings first runs, and again after
            // each invalidateAll.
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
            // Clearing under the lock ends the pending state; nothing else runs, because the
            // layout has no binding expressions.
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
