/*
 * Binds the shutter_heart_tiled_background layout, exposing its three shutter images and its
 * spacer as typed, non-null fields. Both inflate overloads end in bind. bind finds each child by
 * id in a fixed order, casts the root to ConstraintLayout and builds an immutable binding. The
 * first child it cannot find stops the lookup and is named in a NullPointerException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ShutterHeartTiledBackgroundBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView shutterBackground1;

    @NonNull
    public final ImageView shutterBackground2;

    @NonNull
    public final ImageView shutterBackground3;

    @NonNull
    public final Space spacer;

    private ShutterHeartTiledBackgroundBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView shutterBackground1, @NonNull ImageView shutterBackground2,
            @NonNull ImageView shutterBackground3, @NonNull Space spacer) {
        this.rootView = rootView;
        this.shutterBackground1 = shutterBackground1;
        this.shutterBackground2 = shutterBackground2;
        this.shutterBackground3 = shutterBackground3;
        this.spacer = spacer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShutterHeartTiledBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShutterHeartTiledBackgroundBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached, and parent only supplies layout parameters. The
        // addView below attaches the view before bind runs.
        View root = inflater.inflate(R.layout.shutter_heart_tiled_background, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShutterHeartTiledBackgroundBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Any failed lookup breaks out of this block, past the return, to the throw, with id still
        // naming the missing view. If shutter_background_2 is absent, the message names it, and
        // the later views are never searched.
        missingId: {
            id = R.id.shutter_background_1;
            // findChildViewById returns null when no view below rootView has this id. Its generic
            // result is cast to ImageView at assignment.
            ImageView shutterBackground1 = ViewBindings.findChildViewById(rootView, id);
            if (shutterBackground1 == null) {
                break missingId;
            }

            id = R.id.shutter_background_2;
            ImageView shutterBackground2 = ViewBindings.findChildViewById(rootView, id);
            if (shutterBackground2 == null) {
                break missingId;
            }

            id = R.id.shutter_background_3;
            ImageView shutterBackground3 = ViewBindings.findChildViewById(rootView, id);
            if (shutterBackground3 == null) {
                break missingId;
            }

            id = R.id.spacer;
            Space spacer = ViewBindings.findChildViewById(rootView, id);
            if (spacer == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, and only after
            // all four lookups have succeeded.
            return new ShutterHeartTiledBackgroundBinding((ConstraintLayout) rootView,
                    shutterBackground1, shutterBackground2, shutterBackground3, spacer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
