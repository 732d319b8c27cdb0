/*
 * Binds a layout whose root is itself a Toolbar holding a back arrow, a profile view inside a
 * compat linear layout, and a coachmark anchor view. inflate builds the view tree from the layout
 * resource and hands it to bind, which looks up each required child by id and returns an immutable
 * holder of typed references. Callers reach the tree through getRoot and the public fields, and a
 * missing child makes bind throw rather than return a partial holder.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView;

public final class ToolbarPublisherViewLayoutBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final ImageView backArrow;

    @NonNull
    public final ProfileXmlView profileView;

    @NonNull
    public final LinearLayoutCompat profileViewLayout;

    /**
     * Same object as rootView, because bind assigns the root cast to Toolbar to both.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final View viewCoachmarkAnchor;

    private ToolbarPublisherViewLayoutBinding(@NonNull Toolbar rootView, @NonNull ImageView backArrow,
            @NonNull ProfileXmlView profileView, @NonNull LinearLayoutCompat profileViewLayout,
            @NonNull Toolbar toolbar, @NonNull View viewCoachmarkAnchor) {
        this.rootView = rootView;
        this.backArrow = backArrow;
        this.profileView = profileView;
        this.profileViewLayout = profileViewLayout;
        this.toolbar = toolbar;
        this.viewCoachmarkAnchor = viewCoachmarkAnchor;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarPublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarPublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params that fit it; attaching
        // is left to the explicit addView below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.toolbar_publisher_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarPublisherViewLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each lookup stores its id in id before checking, so on break id names the first missing
        // child; e.g. with back_arrow and profile_view present but profile_view_layout absent, the
        // message ends in id/profile_view_layout.
        missingId: {
            id = R.id.back_arrow;
            ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
            if (backArrow == null) {
                break missingId;
            }

            id = R.id.profile_view;
            ProfileXmlView profileView = ViewBindings.findChildViewById(rootView, id);
            if (profileView == null) {
                break missingId;
            }

            id = R.id.profile_view_layout;
            LinearLayoutCompat profileViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (profileViewLayout == null) {
                break missingId;
            }

            // The cast sits after three lookups, so a root that is not a Toolbar throws
            // ClassCastException only once those children were found.
            Toolbar toolbar = (Toolbar) rootView;

            id = R.id.view_coachmark_anchor;
            View viewCoachmarkAnchor = ViewBindings.findChildViewById(rootView, id);
            if (viewCoachmarkAnchor == null) {
                break missingId;
            }

            return new ToolbarPublisherViewLayoutBinding((Toolbar) rootView, backArrow, profileView,
                    profileViewLayout, toolbar, viewCoachmarkAnchor);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
