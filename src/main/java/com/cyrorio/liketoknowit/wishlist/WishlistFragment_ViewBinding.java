/*
 * Attaches the boundary line view to WishlistFragment's field on top of the superclass bindings,
 * and clears it again on unbind.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.LtksFragment_ViewBinding;

public class WishlistFragment_ViewBinding extends LtksFragment_ViewBinding {
    private WishlistFragment target;

    @UiThread
    public WishlistFragment_ViewBinding(WishlistFragment target, View source) {
        super(target, source);

        this.target = target;

        // The view is required, so the lookup fails if boundary_line is absent from the layout.
        target.mBoundaryLine = Utils.findRequiredView(source, R.id.boundary_line, "field 'mBoundaryLine'");
    }

    @Override
    public void unbind() {
        WishlistFragment target = this.target;
        // A second unbind throws, because the target is set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBoundaryLine = null;

        super.unbind();
    }
}
