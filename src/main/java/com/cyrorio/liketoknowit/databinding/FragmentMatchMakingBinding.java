/*
 * Gives one object for the match-making screen: a CoordinatorLayout root holding an app bar, a
 * fragment container, a search toolbar wrapped in its own nested binding, a DiscoverCreatorXmlView
 * and a navigation ImageView. inflate builds the tree and hands it to bind. bind finds each part
 * once, in declaration order, and throws naming the first absent id, so a returned binding has
 * every field set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.matchmaking.xmlviews.DiscoverCreatorXmlView;

public final class FragmentMatchMakingBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final FragmentContainerView followMoreFragmentContainer;

    /**
     * Holds the binding of the toolbar sub-layout, not its view. bind builds it from the view
     * found under global_search_toolbar.
     */
    @NonNull
    public final GlobalSearchToolbarBinding globalSearchToolbar;

    @NonNull
    public final DiscoverCreatorXmlView lytMatchMaking;

    @NonNull
    public final ImageView navigationIcon;

    private FragmentMatchMakingBinding(@NonNull CoordinatorLayout rootView,
                                       @NonNull AppBarLayout appBarLayout,
                                       @NonNull FragmentContainerView followMoreFragmentContainer,
                                       @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
                                       @NonNull DiscoverCreatorXmlView lytMatchMaking,
                                       @NonNull ImageView navigationIcon) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.followMoreFragmentContainer = followMoreFragmentContainer;
        this.globalSearchToolbar = globalSearchToolbar;
        this.lytMatchMaking = lytMatchMaking;
        this.navigationIcon = navigationIcon;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMatchMakingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMatchMakingBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only; if attachToParent is true, the view is added
        // to the parent below, which therefore must not be null.
        View root = inflater.inflate(R.layout.fragment_match_making, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMatchMakingBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Checked first, so if app_bar_layout and any later view are both missing, the message
            // names app_bar_layout.
            id = R.id.app_bar_layout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.follow_more_fragment_container;
            FragmentContainerView followMoreFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (followMoreFragmentContainer == null) {
                break missingId;
            }

            id = R.id.global_search_toolbar;
            // Kept as a plain View because only the nested binding built from it is stored.
            View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
            if (globalSearchToolbar == null) {
                break missingId;
            }
            // Runs before lyt_match_making and navigation_icon are checked, so its outcome comes
            // before theirs.
            GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

            id = R.id.lyt_match_making;
            // The generic lookup result is cast to DiscoverCreatorXmlView on assignment; a
            // different view type under this id throws ClassCastException here.
            DiscoverCreatorXmlView lytMatchMaking = ViewBindings.findChildViewById(rootView, id);
            if (lytMatchMaking == null) {
                break missingId;
            }

            id = R.id.navigation_icon;
            ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
            if (navigationIcon == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds. So a missing view fails with
            // NullPointerException first, and a wrong root type fails with ClassCastException only
            // when all views exist.
            return new FragmentMatchMakingBinding((CoordinatorLayout) rootView, appBarLayout,
                    followMoreFragmentContainer, binding_globalSearchToolbar, lytMatchMaking,
                    navigationIcon);
        }
        // id is the last value assigned before the break, which is the first missing view in check
        // order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
