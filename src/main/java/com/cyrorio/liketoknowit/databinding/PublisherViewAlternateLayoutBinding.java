/*
 * Binds the inflated alternate publisher header layout, exposing the avatar, the menu and share
 * icons, a padding view and the username label. The inflate methods create the view tree and hand
 * it to bind, which resolves each of the five children by ID. bind throws with the first missing
 * ID instead of returning a binding with null fields.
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
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PublisherViewAlternateLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final RsGlideImageView avatarView;
    @NonNull
    public final ImageView menu;
    @NonNull
    public final View padding;
    @NonNull
    public final ImageView shareButton;
    @NonNull
    public final TextView usernameField;

    /**
     * Private, so every instance comes from bind with all five children already found.
     */
    private PublisherViewAlternateLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull RsGlideImageView avatarView, @NonNull ImageView menu, @NonNull View padding,
            @NonNull ImageView shareButton, @NonNull TextView usernameField) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.menu = menu;
        this.padding = padding;
        this.shareButton = shareButton;
        this.usernameField = usernameField;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PublisherViewAlternateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PublisherViewAlternateLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is false at inflation, so the parent only supplies layout parameters; a
        // true flag adds the view afterwards and needs a non-null parent.
        View root = inflater.inflate(R.layout.publisher_view_alternate_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PublisherViewAlternateLayoutBinding bind(@NonNull View rootView) {
        int id;
        // The ID is set before each lookup, so a break leaves the failing ID in place for the
        // error message below.
        missingId: {
            id = R.id.avatar_view;
            RsGlideImageView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.menu;
            ImageView menu = ViewBindings.findChildViewById(rootView, id);
            if (menu == null) {
                break missingId;
            }

            id = R.id.padding;
            // Typed as a plain View, so any widget type carrying this ID satisfies the check.
            View padding = ViewBindings.findChildViewById(rootView, id);
            if (padding == null) {
                break missingId;
            }

            id = R.id.share_button;
            ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.username_field;
            TextView usernameField = ViewBindings.findChildViewById(rootView, id);
            if (usernameField == null) {
                break missingId;
            }

            // Casting the root assumes the layout's top element is a ConstraintLayout; any other
            // type fails here with a ClassCastException.
            return new PublisherViewAlternateLayoutBinding((ConstraintLayout) rootView, avatarView, menu, padding,
                    shareButton, usernameField);
        }
        // Reached only through a break, with id naming the first child that could not be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
