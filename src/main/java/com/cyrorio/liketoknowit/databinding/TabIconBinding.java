/*
 * Binds the tab_icon layout: a tab image and a tab name under a ConstraintLayout root, which is
 * also exposed as relativeLayout. bind casts the root first, then resolves the two children by id
 * in order. It reports the first missing one by name in a NullPointerException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class TabIconBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout relativeLayout;

    @NonNull
    public final ImageView tabImage;

    @NonNull
    public final TextView tabName;

    private TabIconBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout relativeLayout, @NonNull ImageView tabImage,
            @NonNull TextView tabName) {
        this.rootView = rootView;
        this.relativeLayout = relativeLayout;
        this.tabImage = tabImage;
        this.tabName = tabName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabIconBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so callers attach getRoot() themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated unattached so that the root view comes back rather than parent.
        // addView attaches it afterwards if requested.
        View root = inflater.inflate(R.layout.tab_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabIconBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // A null lookup breaks to the throw with id still set. If tab_image is missing, tab_name
        // is never searched.
        missingId: {
            // relativeLayout is the root itself, and this cast runs before any lookup. A root that
            // is not a ConstraintLayout therefore throws ClassCastException even if both children
            // are missing.
            ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

            id = R.id.tab_image;
            ImageView tabImage = ViewBindings.findChildViewById(rootView, id);
            if (tabImage == null) {
                break missingId;
            }

            id = R.id.tab_name;
            TextView tabName = ViewBindings.findChildViewById(rootView, id);
            if (tabName == null) {
                break missingId;
            }

            return new TabIconBinding((ConstraintLayout) rootView, relativeLayout, tabImage,
                    tabName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
