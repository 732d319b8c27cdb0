/*
 * Binds a menu layout rooted at a LinearLayout with a collection name, a description, three
 * LinearLayoutCompat rows for edit, delete and share, each paired with its own TextView, and a
 * cancel row. inflate builds the tree and passes it to bind, which resolves all nine children by
 * id in a fixed order and returns an immutable holder only when every one exists. Otherwise the
 * first missing id is reported through a NullPointerException, so callers never see a holder with
 * a null field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WishCollectionMenuLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Declared as a LinearLayoutCompat, while WishCollectionDeleteLayoutBinding binds the same
     * R.id.cancel as a TextView; each layout decides the class, and bind throws ClassCastException
     * if the view found does not match.
     */
    @NonNull
    public final LinearLayoutCompat cancel;

    @NonNull
    public final LinearLayoutCompat deleteCollection;

    @NonNull
    public final TextView deleteCollectionText;

    /**
     * Shares R.id.description_text with WishCollectionDeleteLayoutBinding; ids are app-wide
     * constants, so the lookup in bind is scoped to this root.
     */
    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final LinearLayoutCompat editCollection;

    @NonNull
    public final TextView editCollectionText;

    @NonNull
    public final LinearLayoutCompat shareButton;

    @NonNull
    public final TextView shareCollectionText;

    @NonNull
    public final TextView wishCollectionName;

    private WishCollectionMenuLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayoutCompat cancel, @NonNull LinearLayoutCompat deleteCollection,
            @NonNull TextView deleteCollectionText, @NonNull TextView descriptionText,
            @NonNull LinearLayoutCompat editCollection, @NonNull TextView editCollectionText,
            @NonNull LinearLayoutCompat shareButton, @NonNull TextView shareCollectionText,
            @NonNull TextView wishCollectionName) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.deleteCollection = deleteCollection;
        this.deleteCollectionText = deleteCollectionText;
        this.descriptionText = descriptionText;
        this.editCollection = editCollection;
        this.editCollectionText = editCollectionText;
        this.shareButton = shareButton;
        this.shareCollectionText = shareCollectionText;
        this.wishCollectionName = wishCollectionName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WishCollectionMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WishCollectionMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the root is attached by addView below when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.wish_collection_menu_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WishCollectionMenuLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Nine lookups run in field order, each storing its id first; e.g. if the first six
        // succeed and share_button is missing, id holds R.id.share_button and later children such
        // as wish_collection_name are not checked at all.
        missingId: {
            id = R.id.cancel;
            // findChildViewById is generic, so the LinearLayoutCompat type comes from this
            // declaration; a differently typed view under this id throws ClassCastException here
            // instead of yielding null.
            LinearLayoutCompat cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.delete_collection;
            LinearLayoutCompat deleteCollection = ViewBindings.findChildViewById(rootView, id);
            if (deleteCollection == null) {
                break missingId;
            }

            id = R.id.delete_collection_text;
            TextView deleteCollectionText = ViewBindings.findChildViewById(rootView, id);
            if (deleteCollectionText == null) {
                break missingId;
            }

            id = R.id.description_text;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.edit_collection;
            LinearLayoutCompat editCollection = ViewBindings.findChildViewById(rootView, id);
            if (editCollection == null) {
                break missingId;
            }

            id = R.id.edit_collection_text;
            TextView editCollectionText = ViewBindings.findChildViewById(rootView, id);
            if (editCollectionText == null) {
                break missingId;
            }

            id = R.id.share_button;
            LinearLayoutCompat shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.share_collection_text;
            TextView shareCollectionText = ViewBindings.findChildViewById(rootView, id);
            if (shareCollectionText == null) {
                break missingId;
            }

            id = R.id.wish_collection_name;
            TextView wishCollectionName = ViewBindings.findChildViewById(rootView, id);
            if (wishCollectionName == null) {
                break missingId;
            }

            // The root is cast only after all nine children are found, so a missing child is
            // always reported ahead of a root type mismatch.
            return new WishCollectionMenuLayoutBinding((LinearLayout) rootView, cancel,
                    deleteCollection, deleteCollectionText, descriptionText, editCollection,
                    editCollectionText, shareButton, shareCollectionText, wishCollectionName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
