/*
 * Binds a layout rooted at a LinearLayout with a logo image, title and description texts, and
 * cancel and delete text views. inflate builds the tree from the layout resource and hands it to
 * bind, which looks up all five children by id in order and returns an immutable holder of typed
 * references. The first missing child aborts binding with a NullPointerException that names its
 * resource.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WishCollectionDeleteLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A TextView here, while WishCollectionMenuLayoutBinding binds the same R.id.cancel as a
     * LinearLayoutCompat; the type is fixed per layout, and a view of another class under that id
     * makes bind throw ClassCastException.
     */
    @NonNull
    public final TextView cancel;

    @NonNull
    public final TextView delete;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView titleText;

    private WishCollectionDeleteLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView cancel, @NonNull TextView delete, @NonNull TextView descriptionText,
            @NonNull ImageView logoImage, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.delete = delete;
        this.descriptionText = descriptionText;
        this.logoImage = logoImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WishCollectionDeleteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WishCollectionDeleteLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false gives the root parent-compatible layout params; the
        // addView below does the attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.wish_collection_delete_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WishCollectionDeleteLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Order is cancel, delete, description, logo, title; e.g. with cancel present and delete
        // missing, id equals R.id.delete at the break and the message ends in id/delete.
        missingId: {
            id = R.id.cancel;
            TextView cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.delete;
            TextView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.description_text;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all five lookups succeed.
            return new WishCollectionDeleteLayoutBinding((LinearLayout) rootView, cancel, delete,
                    descriptionText, logoImage, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
