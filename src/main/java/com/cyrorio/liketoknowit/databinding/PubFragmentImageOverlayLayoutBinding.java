/*
 * Holds typed references to the views of the pub_fragment_image_overlay_layout layout, so callers
 * can reach them without doing their own id lookups. Both inflate methods build the view tree and
 * pass its root to bind. bind looks up each required child by id, stops at the first one it cannot
 * find and throws with that id's resource name. Otherwise it hands every view to the private
 * constructor. The root must be a ConstraintLayout, and it is exposed both through getRoot and as
 * topLayout.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * The constructor is private, so instances only come from bind. Every public field is final and
 * set once, so a binding stays tied to the one view tree it was built from.
 */
public final class PubFragmentImageOverlayLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RsGlideImageView backgroundImageView;
    @NonNull
    public final TextView centerText;
    @NonNull
    public final TextView currentViewText;
    @NonNull
    public final LinearLayout dots;
    @NonNull
    public final View headerSeparator;
    @NonNull
    public final RelativeLayout headings;
    @NonNull
    public final TextView leftText;
    @NonNull
    public final ImageView page0;
    @NonNull
    public final ImageView page1;
    @NonNull
    public final ImageView page2;
    @NonNull
    public final TextView rightText;
    /**
     * Same object as the view returned by getRoot, because bind casts the root view itself here
     * instead of looking up a child.
     */
    @NonNull
    public final ConstraintLayout topLayout;
    @NonNull
    public final ViewPager viewPager;

    /**
     * Stores the views exactly as bind found them and does no checks of its own, so the non-null
     * guarantee on each field rests entirely on bind.
     */
    private PubFragmentImageOverlayLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull RsGlideImageView backgroundImageView, @NonNull TextView centerText,
            @NonNull TextView currentViewText, @NonNull LinearLayout dots, @NonNull View headerSeparator,
            @NonNull RelativeLayout headings, @NonNull TextView leftText, @NonNull ImageView page0,
            @NonNull ImageView page1, @NonNull ImageView page2, @NonNull TextView rightText,
            @NonNull ConstraintLayout topLayout, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.backgroundImageView = backgroundImageView;
        this.centerText = centerText;
        this.currentViewText = currentViewText;
        this.dots = dots;
        this.headerSeparator = headerSeparator;
        this.headings = headings;
        this.leftText = leftText;
        this.page0 = page0;
        this.page1 = page1;
        this.page2 = page2;
        this.rightText = rightText;
        this.topLayout = topLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the view that was passed to bind; on the inflate path, that is the freshly
        // inflated layout root.
        return rootView;
    }

    @NonNull
    public static PubFragmentImageOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is
        // attached nowhere; the caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentImageOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params suited to it. Because
        // attachToRoot is false, the returned view is the layout root rather than the parent, and
        // attaching is done explicitly below.
        View root = inflater.inflate(R.layout.pub_fragment_image_overlay_layout, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentImageOverlayLayoutBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break out of the labeled block, it still holds
        // the id of the view that was not found.
        int id;
        // Lookups run in a fixed order, and the first missing view ends the block, so only that
        // one is reported. For example, with both center_text and dots absent, the error names
        // center_text.
        missingId: {
            id = R.id.background_image_view;
            RsGlideImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImageView == null) {
                break missingId;
            }

            id = R.id.center_text;
            TextView centerText = ViewBindings.findChildViewById(rootView, id);
            if (centerText == null) {
                break missingId;
            }

            id = R.id.current_view_text;
            TextView currentViewText = ViewBindings.findChildViewById(rootView, id);
            if (currentViewText == null) {
                break missingId;
            }

            id = R.id.dots;
            LinearLayout dots = ViewBindings.findChildViewById(rootView, id);
            if (dots == null) {
                break missingId;
            }

            id = R.id.header_separator;
            View headerSeparator = ViewBindings.findChildViewById(rootView, id);
            if (headerSeparator == null) {
                break missingId;
            }

            id = R.id.headings;
            RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
            if (headings == null) {
                break missingId;
            }

            id = R.id.left_text;
            TextView leftText = ViewBindings.findChildViewById(rootView, id);
            if (leftText == null) {
                break missingId;
            }

            id = R.id.page0;
            ImageView page0 = ViewBindings.findChildViewById(rootView, id);
            if (page0 == null) {
                break missingId;
            }

            id = R.id.page1;
            ImageView page1 = ViewBindings.findChildViewById(rootView, id);
            if (page1 == null) {
                break missingId;
            }

            id = R.id.page2;
            ImageView page2 = ViewBindings.findChildViewById(rootView, id);
            if (page2 == null) {
                break missingId;
            }

            id = R.id.right_text;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            // This cast comes before the view_pager lookup. A root that is not a ConstraintLayout
            // therefore fails here with ClassCastException, even if view_pager is also missing.
            ConstraintLayout topLayout = (ConstraintLayout) rootView;

            id = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new PubFragmentImageOverlayLayoutBinding((ConstraintLayout) rootView, backgroundImageView,
                    centerText, currentViewText, dots, headerSeparator, headings, leftText, page0, page1, page2,
                    rightText, topLayout, viewPager);
        }
        // getResourceName turns the numeric id into its "package:type/entry" text for the message;
        // it throws Resources.NotFoundException if the root's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind never receive a partly filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
