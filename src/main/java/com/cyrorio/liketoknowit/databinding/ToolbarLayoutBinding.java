/*
 * Binds the toolbar_layout layout: an AppCompat Toolbar root, also exposed as toolbar, containing
 * a logo image and subtitle and title text views. Both inflate overloads end in bind. bind casts
 * the root before any lookup, then resolves the three children by id in order. It names the first
 * missing one in a NullPointerException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ToolbarLayoutBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView toolbarLogoView;

    @NonNull
    public final TextView toolbarSubtitleField;

    @NonNull
    public final TextView toolbarTitleField;

    private ToolbarLayoutBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
            @NonNull ImageView toolbarLogoView, @NonNull TextView toolbarSubtitleField,
            @NonNull TextView toolbarTitleField) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarLogoView = toolbarLogoView;
        this.toolbarSubtitleField = toolbarSubtitleField;
        this.toolbarTitleField = toolbarTitleField;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and the root's layout parameters are not resolved
        // against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the inflated Toolbar rather than parent, which bind requires.
        // addView does any attaching.
        View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarLayoutBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Each null lookup breaks to the throw with id still set. For example, a missing
        // toolbar_subtitle_field is reported, and toolbar_title_field is never searched.
        missingId: {
            // This cast runs before any lookup, so a root that is not a Toolbar throws
            // ClassCastException even when children are missing. toolbar and getRoot() are the
            // same object.
            Toolbar toolbar = (Toolbar) rootView;

            id = R.id.toolbar_logo_view;
            ImageView toolbarLogoView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLogoView == null) {
                break missingId;
            }

            id = R.id.toolbar_subtitle_field;
            TextView toolbarSubtitleField = ViewBindings.findChildViewById(rootView, id);
            if (toolbarSubtitleField == null) {
                break missingId;
            }

            id = R.id.toolbar_title_field;
            TextView toolbarTitleField = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitleField == null) {
                break missingId;
            }

            return new ToolbarLayoutBinding((Toolbar) rootView, toolbar, toolbarLogoView,
                    toolbarSubtitleField, toolbarTitleField);
        }
        // Reached only through a break. getResourceName throws Resources.NotFoundException if the
        // id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
