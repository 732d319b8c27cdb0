/*
 * Binds a bottom sheet layout rooted at a ConstraintLayout that contains a close text, a WebView,
 * a title, a separator view and an inner LinearLayout found by the web_view_root id. inflate
 * builds the tree and passes it to bind, which looks each child up in a fixed order and returns an
 * immutable holder only when all five exist; otherwise it throws, naming the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WebViewBottomSheetLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView webViewClose;

    @NonNull
    public final WebView webViewImage;

    /**
     * A child looked up by id, distinct from the object returned by getRoot.
     */
    @NonNull
    public final LinearLayout webViewRoot;

    @NonNull
    public final View webViewSeparator;

    @NonNull
    public final TextView webViewTitle;

    private WebViewBottomSheetLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView webViewClose, @NonNull WebView webViewImage,
            @NonNull LinearLayout webViewRoot, @NonNull View webViewSeparator,
            @NonNull TextView webViewTitle) {
        this.rootView = rootView;
        this.webViewClose = webViewClose;
        this.webViewImage = webViewImage;
        this.webViewRoot = webViewRoot;
        this.webViewSeparator = webViewSeparator;
        this.webViewTitle = webViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the root's layout params; attaching happens through the addView
        // below, so a null parent with attachToParent true fails there.
        View root = inflater.inflate(R.layout.web_view_bottom_sheet_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBottomSheetLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Lookups run close, image, root, separator, title; e.g. if only web_view_separator is
        // missing, the first three succeed and the message names web_view_separator.
        missingId: {
            id = R.id.web_view_close;
            TextView webViewClose = ViewBindings.findChildViewById(rootView, id);
            if (webViewClose == null) {
                break missingId;
            }

            id = R.id.web_view_image;
            WebView webViewImage = ViewBindings.findChildViewById(rootView, id);
            if (webViewImage == null) {
                break missingId;
            }

            id = R.id.web_view_root;
            LinearLayout webViewRoot = ViewBindings.findChildViewById(rootView, id);
            if (webViewRoot == null) {
                break missingId;
            }

            id = R.id.web_view_separator;
            View webViewSeparator = ViewBindings.findChildViewById(rootView, id);
            if (webViewSeparator == null) {
                break missingId;
            }

            id = R.id.web_view_title;
            TextView webViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (webViewTitle == null) {
                break missingId;
            }

            // The root is cast only here, after all five lookups, so a missing child is reported
            // before a root of the wrong type would throw ClassCastException.
            return new WebViewBottomSheetLayoutBinding((ConstraintLayout) rootView, webViewClose,
                    webViewImage, webViewRoot, webViewSeparator, webViewTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
