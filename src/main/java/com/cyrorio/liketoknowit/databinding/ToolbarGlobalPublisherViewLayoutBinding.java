/*
 * Binds the toolbar_global_publisher_view_layout layout: an AppCompat Toolbar root, also exposed
 * as toolbar, holding an image view and a ProfileXmlView. bind resolves the two children by id in
 * order and then casts the root. The first missing child is named in a NullPointerException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView;

public final class ToolbarGlobalPublisherViewLayoutBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final ImageView navigationIconInfluencerShop;

    @NonNull
    public final ProfileXmlView profileView;

    @NonNull
    public final Toolbar toolbar;

    private ToolbarGlobalPublisherViewLayoutBinding(@NonNull Toolbar rootView,
            @NonNull ImageView navigationIconInfluencerShop, @NonNull ProfileXmlView profileView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.navigationIconInfluencerShop = navigationIconInfluencerShop;
        this.profileView = profileView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarGlobalPublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so callers attach getRoot() themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarGlobalPublisherViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the Toolbar root, not parent, is returned. addView
        // attaches it afterwards when requested.
        View root = inflater.inflate(R.layout.toolbar_global_publisher_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarGlobalPublisherViewLayoutBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // A null lookup breaks out to the throw with id still set, so only the first missing child
        // is reported. If navigation_icon_influencer_shop is missing, profile_view is never
        // searched.
        missingId: {
            id = R.id.navigation_icon_influencer_shop;
            ImageView navigationIconInfluencerShop = ViewBindings.findChildViewById(rootView, id);
            if (navigationIconInfluencerShop == null) {
                break missingId;
            }

            id = R.id.profile_view;
            // The lookup result is cast to ProfileXmlView at assignment, so a view of another type
            // with this id throws ClassCastException.
            ProfileXmlView profileView = ViewBindings.findChildViewById(rootView, id);
            if (profileView == null) {
                break missingId;
            }

            // toolbar is the root itself, and this cast runs only after both lookups succeed.
            Toolbar toolbar = (Toolbar) rootView;

            return new ToolbarGlobalPublisherViewLayoutBinding((Toolbar) rootView,
                    navigationIconInfluencerShop, profileView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
