/*
 * Binds a layout whose only required child is a Compose host view inside a ConstraintLayout root.
 * inflate creates the view tree and delegates to bind. bind resolves the Compose view and reuses
 * the root as coordinatorLayout, or throws naming the missing ID.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PublisherViewerFragmentComposableLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ComposeView composeView;
    @NonNull
    public final ConstraintLayout coordinatorLayout;

    private PublisherViewerFragmentComposableLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ComposeView composeView, @NonNull ConstraintLayout coordinatorLayout) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.coordinatorLayout = coordinatorLayout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PublisherViewerFragmentComposableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PublisherViewerFragmentComposableLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the returned root is detached. With true, the parent must not
        // be null because it receives the view through addView.
        View root = inflater.inflate(R.layout.publisher_viewer_fragment_composable_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PublisherViewerFragmentComposableLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The only required lookup here, so a missing-view error from this method can only
            // name compose_view.
            id = R.id.compose_view;
            ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
            if (composeView == null) {
                break missingId;
            }

            // Refers to the same object as rootView; it is taken from the root because the child
            // search never matches the root's own ID.
            ConstraintLayout coordinatorLayout = (ConstraintLayout) rootView;

            return new PublisherViewerFragmentComposableLayoutBinding((ConstraintLayout) rootView, composeView,
                    coordinatorLayout);
        }
        // Runs only when the Compose view is missing; the message carries the resource name
        // resolved from the stored ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
