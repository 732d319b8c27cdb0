/*
 * Exposes the views of the link-ninja screen through a data binding without variables. A static
 * table maps thirteen ids to slots 1 to 13, and mapBindings collects those views plus the root in
 * slot 0. The private constructor casts each slot into a public final field, then tags the root
 * and schedules the first rebind. Later invalidateAll calls repeat that schedule, and
 * executeBindings only clears the single dirty bit.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of pub_fragment_link_ninja, the class DataBinderMapperImpl creates for this layout. The
 * screens use PubFragmentLinkNinjaBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class PubFragmentLinkNinjaBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers follow the alphabetical order of the ids. Any change here must be matched
        // by the bindings indexes in the private constructor and by the array size of 14.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.bottom_fragment_container, 2);
        sViewsWithIds.put(R.id.link_ninja_layout, 3);
        sViewsWithIds.put(R.id.linkninja_button, 4);
        sViewsWithIds.put(R.id.ln_bottom_line, 5);
        sViewsWithIds.put(R.id.ln_progress_bar, 6);
        sViewsWithIds.put(R.id.ln_separator, 7);
        sViewsWithIds.put(R.id.ln_top_line, 8);
        sViewsWithIds.put(R.id.ln_web_view, 9);
        sViewsWithIds.put(R.id.refresh_button, 10);
        sViewsWithIds.put(R.id.retailer_name, 11);
        sViewsWithIds.put(R.id.web_view_back_button, 12);
        sViewsWithIds.put(R.id.web_view_forward_button, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.ImageView backButton;
    /**
     * Only the container view is held; this binding places no fragment in it.
     */
    @NonNull
    public final androidx.fragment.app.FragmentContainerView bottomFragmentContainer;
    @NonNull
    public final android.widget.LinearLayout linkNinjaLayout;
    @NonNull
    public final android.widget.ImageView linkninjaButton;
    @NonNull
    public final android.view.View lnBottomLine;
    @NonNull
    public final android.widget.ProgressBar lnProgressBar;
    @NonNull
    public final android.widget.FrameLayout lnSeparator;
    @NonNull
    public final android.view.View lnTopLine;
    /**
     * Only the view reference is held; no WebView settings are applied here.
     */
    @NonNull
    public final android.webkit.WebView lnWebView;
    @NonNull
    public final android.widget.TextView refreshButton;
    @NonNull
    public final android.widget.TextView retailerName;
    @NonNull
    public final android.widget.ImageView webViewBackButton;
    @NonNull
    public final android.widget.ImageView webViewForwardButton;

    public PubFragmentLinkNinjaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the root plus thirteen mapped ids. Adding an id to the table means raising this
        // count as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private PubFragmentLinkNinjaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The root must be a RelativeLayout, or this cast throws ClassCastException.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Each cast must match the type of the view at that slot's id in the layout. A mismatch
        // throws at construction, not later.
        this.backButton = (android.widget.ImageView) bindings[1];
        this.bottomFragmentContainer = (androidx.fragment.app.FragmentContainerView) bindings[2];
        this.linkNinjaLayout = (android.widget.LinearLayout) bindings[3];
        this.linkninjaButton = (android.widget.ImageView) bindings[4];
        this.lnBottomLine = (android.view.View) bindings[5];
        this.lnProgressBar = (android.widget.ProgressBar) bindings[6];
        this.lnSeparator = (android.widget.FrameLayout) bindings[7];
        this.lnTopLine = (android.view.View) bindings[8];
        this.lnWebView = (android.webkit.WebView) bindings[9];
        this.refreshButton = (android.widget.TextView) bindings[10];
        this.retailerName = (android.widget.TextView) bindings[11];
        this.webViewBackButton = (android.widget.ImageView) bindings[12];
        this.webViewForwardButton = (android.widget.ImageView) bindings[13];
        setRootTag(root);
        // Runs after all fields are set, so the first scheduled pass sees the complete binding.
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
            // A non-zero value also covers the all-bits-set initial state, so the binding reports
            // pending work even before invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every variable id gets false, so no value passed through the generic setter is kept.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    /**
     * No local fields are registered, so no observable can report a change here. Returning false
     * requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags in one synchronized block lets a concurrent
            // invalidateAll stay pending for the next pass instead of being lost.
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
