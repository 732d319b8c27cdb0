/*
 * Binds the pub_fragment_link_ninja_train_image layout, whose LinearLayout root holds a back
 * button, a top line view, a RecyclerView and a save button. Either inflate method creates the
 * tree and calls bind. bind finds the four children in order and either throws naming the first
 * missing id or returns the filled binding.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * Only bind can build an instance, and its fields stay fixed to the views found under one root.
 */
public final class PubFragmentLinkNinjaTrainImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final View lnTopLine;
    /**
     * Only the reference is stored; no adapter or layout manager is attached to it here.
     */
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView saveButton;

    private PubFragmentLinkNinjaTrainImageBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull View lnTopLine, @NonNull RecyclerView recyclerView, @NonNull TextView saveButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.lnTopLine = lnTopLine;
        this.recyclerView = recyclerView;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attachToRoot is false, so the returned view is
        // the layout root that bind expects.
        View root = inflater.inflate(R.layout.pub_fragment_link_ninja_train_image, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainImageBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out with id still holding that view's id. For example, if
        // recycler_view is absent, save_button is never looked up and the error names
        // recycler_view.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.ln_top_line;
            View lnTopLine = ViewBindings.findChildViewById(rootView, id);
            if (lnTopLine == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.save_button;
            TextView saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // Casting the root to LinearLayout happens only after every lookup succeeds; a root of
            // another type throws ClassCastException here.
            return new PubFragmentLinkNinjaTrainImageBinding((LinearLayout) rootView, backButton, lnTopLine,
                    recyclerView, saveButton);
        }
        // The id left from the failed lookup becomes the resource name shown in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
