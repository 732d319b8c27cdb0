/*
 * Binds the splash_activity layout, whose FrameLayout root is exposed twice, as getRoot() and as
 * splashLayout, alongside the launch image. bind looks up only launch_image by id, because the
 * root itself needs no lookup.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SplashActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView launchImage;

    @NonNull
    public final FrameLayout splashLayout;

    private SplashActivityBinding(@NonNull FrameLayout rootView, @NonNull ImageView launchImage,
            @NonNull FrameLayout splashLayout) {
        this.rootView = rootView;
        this.launchImage = launchImage;
        this.splashLayout = splashLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so that the root view comes back, not parent. addView
        // attaches it when requested.
        View root = inflater.inflate(R.layout.splash_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashActivityBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Only one lookup can fail here, so the throw below can only ever name launch_image.
        missingId: {
            id = R.id.launch_image;
            ImageView launchImage = ViewBindings.findChildViewById(rootView, id);
            if (launchImage == null) {
                break missingId;
            }

            // splashLayout is the root itself, so both fields refer to the same FrameLayout. A
            // root of another type throws ClassCastException.
            FrameLayout splashLayout = (FrameLayout) rootView;

            return new SplashActivityBinding((FrameLayout) rootView, launchImage, splashLayout);
        }
        // Reached only through the break above. getResourceName converts the id to its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
