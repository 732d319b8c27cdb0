/*
 * Binds the publisher header layout, giving typed access to the avatar, blog name and username
 * labels, the follow control and the name container. Both inflate variants inflate the layout
 * resource and pass the result to bind. bind looks up the five children in declaration order and
 * either returns a fully populated binding or throws naming the first ID it could not find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PublisherViewLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final RsGlideImageView avatarView;
    @NonNull
    public final TextView blogNameField;
    @NonNull
    public final View followButton;
    @NonNull
    public final LinearLayoutCompat nameField;
    @NonNull
    public final TextView usernameField;

    /**
     * Only bind calls this, after each reference has passed its null check, so the public fields
     * are never null.
     */
    private PublisherViewLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull RsGlideImageView avatarView,
            @NonNull TextView blogNameField, @NonNull View followButton, @NonNull LinearLayoutCompat nameField,
            @NonNull TextView usernameField) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.blogNameField = blogNameField;
        this.followButton = followButton;
        this.nameField = nameField;
        this.usernameField = usernameField;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters here; attaching happens below and only
        // when requested, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.publisher_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PublisherViewLayoutBinding bind(@NonNull View rootView) {
        // The label below exits early on a missing child and leaves id holding that child's ID.
        int id;
        missingId: {
            id = R.id.avatar_view;
            RsGlideImageView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.blog_name_field;
            TextView blogNameField = ViewBindings.findChildViewById(rootView, id);
            if (blogNameField == null) {
                break missingId;
            }

            id = R.id.follow_button;
            // Kept as a generic View, so the follow control may be any view type in the layout
            // without breaking this lookup.
            View followButton = ViewBindings.findChildViewById(rootView, id);
            if (followButton == null) {
                break missingId;
            }

            id = R.id.name_field;
            // Found by ID even if it is nested deeper, because findChildViewById calls
            // findViewById on each direct child of the root.
            LinearLayoutCompat nameField = ViewBindings.findChildViewById(rootView, id);
            if (nameField == null) {
                break missingId;
            }

            id = R.id.username_field;
            TextView usernameField = ViewBindings.findChildViewById(rootView, id);
            if (usernameField == null) {
                break missingId;
            }

            // The root is cast rather than looked up, because the search covers only the root's
            // descendants.
            return new PublisherViewLayoutBinding((ConstraintLayout) rootView, avatarView, blogNameField, followButton,
                    nameField, usernameField);
        }
        // Converts the failing numeric ID to its resource name so the exception states which
        // element is absent from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
