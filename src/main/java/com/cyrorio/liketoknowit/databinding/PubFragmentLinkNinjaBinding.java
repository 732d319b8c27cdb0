/*
 * Gives typed, non-null access to the thirteen child views of the pub_fragment_link_ninja layout,
 * among them a WebView with back and forward buttons, a progress bar and a FragmentContainerView.
 * Either inflate method builds the tree and calls bind. bind looks up each id in a fixed order and
 * throws with the first id it cannot find; otherwise it casts the root to RelativeLayout and
 * passes everything to the private constructor. No listeners, content or other state are set up in
 * this class.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * The root is typed as a RelativeLayout, and instances exist only through bind. Each field refers
 * to a view found under that root.
 */
public final class PubFragmentLinkNinjaBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backButton;
    /**
     * Looked up like any other view; bind neither adds nor manages a fragment in this container.
     */
    @NonNull
    public final FragmentContainerView bottomFragmentContainer;
    @NonNull
    public final LinearLayout linkNinjaLayout;
    @NonNull
    public final ImageView linkninjaButton;
    @NonNull
    public final View lnBottomLine;
    @NonNull
    public final ProgressBar lnProgressBar;
    @NonNull
    public final FrameLayout lnSeparator;
    @NonNull
    public final View lnTopLine;
    /**
     * Held exactly as found; nothing here loads a page or changes its settings.
     */
    @NonNull
    public final WebView lnWebView;
    @NonNull
    public final TextView refreshButton;
    @NonNull
    public final TextView retailerName;
    @NonNull
    public final ImageView webViewBackButton;
    @NonNull
    public final ImageView webViewForwardButton;

    /**
     * Takes the views in the same order bind finds them. It relies on bind for non-null values and
     * performs no checks.
     */
    private PubFragmentLinkNinjaBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
            @NonNull FragmentContainerView bottomFragmentContainer, @NonNull LinearLayout linkNinjaLayout,
            @NonNull ImageView linkninjaButton, @NonNull View lnBottomLine, @NonNull ProgressBar lnProgressBar,
            @NonNull FrameLayout lnSeparator, @NonNull View lnTopLine, @NonNull WebView lnWebView,
            @NonNull TextView refreshButton, @NonNull TextView retailerName, @NonNull ImageView webViewBackButton,
            @NonNull ImageView webViewForwardButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bottomFragmentContainer = bottomFragmentContainer;
        this.linkNinjaLayout = linkNinjaLayout;
        this.linkninjaButton = linkninjaButton;
        this.lnBottomLine = lnBottomLine;
        this.lnProgressBar = lnProgressBar;
        this.lnSeparator = lnSeparator;
        this.lnTopLine = lnTopLine;
        this.lnWebView = lnWebView;
        this.refreshButton = refreshButton;
        this.retailerName = retailerName;
        this.webViewBackButton = webViewBackButton;
        this.webViewForwardButton = webViewForwardButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // The same view that was given to bind, already cast to RelativeLayout there.
        return rootView;
    }

    @NonNull
    public static PubFragmentLinkNinjaBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root carries no parent-specific layout params and is
        // not attached to any view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentLinkNinjaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; attachToRoot is false, so the inflater
        // returns the layout root, which bind needs rather than the parent.
        View root = inflater.inflate(R.layout.pub_fragment_link_ninja, parent, false);
        if (attachToParent) {
            // If attachToParent is true but parent is null, this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentLinkNinjaBinding bind(@NonNull View rootView) {
        // Updated before every lookup so the failure path after the labeled block can report which
        // view was absent.
        int id;
        // A break skips the rest of the block. If back_button is missing, the first lookup fails
        // and the error names back_button, even when other views are also missing.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.bottom_fragment_container;
            FragmentContainerView bottomFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomFragmentContainer == null) {
                break missingId;
            }

            id = R.id.link_ninja_layout;
            LinearLayout linkNinjaLayout = ViewBindings.findChildViewById(rootView, id);
            if (linkNinjaLayout == null) {
                break missingId;
            }

            id = R.id.linkninja_button;
            ImageView linkninjaButton = ViewBindings.findChildViewById(rootView, id);
            if (linkninjaButton == null) {
                break missingId;
            }

            id = R.id.ln_bottom_line;
            View lnBottomLine = ViewBindings.findChildViewById(rootView, id);
            if (lnBottomLine == null) {
                break missingId;
            }

            id = R.id.ln_progress_bar;
            ProgressBar lnProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (lnProgressBar == null) {
                break missingId;
            }

            id = R.id.ln_separator;
            FrameLayout lnSeparator = ViewBindings.findChildViewById(rootView, id);
            if (lnSeparator == null) {
                break missingId;
            }

            id = R.id.ln_top_line;
            View lnTopLine = ViewBindings.findChildViewById(rootView, id);
            if (lnTopLine == null) {
                break missingId;
            }

            id = R.id.ln_web_view;
            WebView lnWebView = ViewBindings.findChildViewById(rootView, id);
            if (lnWebView == null) {
                break missingId;
            }

            id = R.id.refresh_button;
            TextView refreshButton = ViewBindings.findChildViewById(rootView, id);
            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.retailer_name;
            TextView retailerName = ViewBindings.findChildViewById(rootView, id);
            if (retailerName == null) {
                break missingId;
            }

            id = R.id.web_view_back_button;
            ImageView webViewBackButton = ViewBindings.findChildViewById(rootView, id);
            if (webViewBackButton == null) {
                break missingId;
            }

            id = R.id.web_view_forward_button;
            ImageView webViewForwardButton = ViewBindings.findChildViewById(rootView, id);
            if (webViewForwardButton == null) {
                break missingId;
            }

            // The cast to RelativeLayout runs only after all thirteen lookups succeed, so a root
            // of another type throws ClassCastException here instead of the missing-view error.
            return new PubFragmentLinkNinjaBinding((RelativeLayout) rootView, backButton, bottomFragmentContainer,
                    linkNinjaLayout, linkninjaButton, lnBottomLine, lnProgressBar, lnSeparator, lnTopLine, lnWebView,
                    refreshButton, retailerName, webViewBackButton, webViewForwardButton);
        }
        // Converts the id of the first missing view into its resource name; an id unknown to the
        // root's resources makes this throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means bind never returns a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
