/*
 * Binds a layout whose root is a Toolbar containing a publisher image view of type
 * RsGlideImageView and a title text view. inflate builds the tree and passes it to bind, which
 * fetches both children by id and wraps them with the root in an immutable holder, throwing if
 * either is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ToolbarWithImageLayoutBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    /**
     * Holds the same object as rootView; bind casts the root once for each.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final RsGlideImageView toolbarPublisherImageView;

    @NonNull
    public final TextView toolbarTitleField;

    private ToolbarWithImageLayoutBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
            @NonNull RsGlideImageView toolbarPublisherImageView,
            @NonNull TextView toolbarTitleField) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarPublisherImageView = toolbarPublisherImageView;
        this.toolbarTitleField = toolbarTitleField;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarWithImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarWithImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the addView below is the one place the root joins parent;
        // a null parent with attachToParent true fails there.
        View root = inflater.inflate(R.layout.toolbar_with_image_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarWithImageLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The cast runs before any child is checked, so a root of the wrong type throws
            // ClassCastException even when both children exist.
            Toolbar toolbar = (Toolbar) rootView;

            // If the image view is missing, id still holds this value when the block breaks, so
            // the thrown message names the image view's resource rather than the title field's.
            id = R.id.toolbar_publisher_image_view;
            RsGlideImageView toolbarPublisherImageView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarPublisherImageView == null) {
                break missingId;
            }

            id = R.id.toolbar_title_field;
            TextView toolbarTitleField = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitleField == null) {
                break missingId;
            }

            return new ToolbarWithImageLayoutBinding((Toolbar) rootView, toolbar, toolbarPublisherImageView,
                    toolbarTitleField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
