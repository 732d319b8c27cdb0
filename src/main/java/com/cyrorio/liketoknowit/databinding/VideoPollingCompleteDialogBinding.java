/*
 * Binds a dialog layout rooted at a ConstraintLayout that holds a close button image, a picture, a
 * title and a body text. inflate builds the tree from the layout resource and passes it to bind,
 * which resolves the four children by id in a fixed order and wraps them with the root in an
 * immutable holder. The first absent child stops binding with a NullPointerException naming its
 * resource id, so no holder carries a null reference.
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

public final class VideoPollingCompleteDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView: bind assigns the cast root to both, so it is not a separate child
     * container.
     */
    @NonNull
    public final ConstraintLayout clVideoPollingDialogContainer;

    @NonNull
    public final ImageView ivVideoPollingDialogCloseButton;

    @NonNull
    public final ImageView ivVideoPollingDialogImage;

    @NonNull
    public final TextView tvVideoPollingDialogBody;

    @NonNull
    public final TextView tvVideoPollingDialogTitle;

    private VideoPollingCompleteDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clVideoPollingDialogContainer,
            @NonNull ImageView ivVideoPollingDialogCloseButton,
            @NonNull ImageView ivVideoPollingDialogImage, @NonNull TextView tvVideoPollingDialogBody,
            @NonNull TextView tvVideoPollingDialogTitle) {
        this.rootView = rootView;
        this.clVideoPollingDialogContainer = clVideoPollingDialogContainer;
        this.ivVideoPollingDialogCloseButton = ivVideoPollingDialogCloseButton;
        this.ivVideoPollingDialogImage = ivVideoPollingDialogImage;
        this.tvVideoPollingDialogBody = tvVideoPollingDialogBody;
        this.tvVideoPollingDialogTitle = tvVideoPollingDialogTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPollingCompleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoPollingCompleteDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attaching is done by addView below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.video_polling_complete_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoPollingCompleteDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Checks run close button, image, body, title; if both the image and the body are missing,
        // id holds ivVideoPollingDialogImage at the break, so only the image is named.
        missingId: {
            // A root that is not a ConstraintLayout throws ClassCastException here, before any
            // child lookup.
            ConstraintLayout clVideoPollingDialogContainer = (ConstraintLayout) rootView;

            id = R.id.ivVideoPollingDialogCloseButton;
            ImageView ivVideoPollingDialogCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoPollingDialogCloseButton == null) {
                break missingId;
            }

            id = R.id.ivVideoPollingDialogImage;
            ImageView ivVideoPollingDialogImage = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoPollingDialogImage == null) {
                break missingId;
            }

            id = R.id.tvVideoPollingDialogBody;
            TextView tvVideoPollingDialogBody = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoPollingDialogBody == null) {
                break missingId;
            }

            id = R.id.tvVideoPollingDialogTitle;
            TextView tvVideoPollingDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoPollingDialogTitle == null) {
                break missingId;
            }

            return new VideoPollingCompleteDialogBinding((ConstraintLayout) rootView,
                    clVideoPollingDialogContainer, ivVideoPollingDialogCloseButton,
                    ivVideoPollingDialogImage, tvVideoPollingDialogBody, tvVideoPollingDialogTitle);
        }
        // getResourceName turns the numeric id into a readable package:id/name string for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
