/*
 * Binds the size_chart_bottom_sheet_layout layout: a close text, an RsGlideImageView, an inner
 * LinearLayout, a separator and a title. inflate creates the view tree and hands it to bind. bind
 * resolves the five children by id in declaration order and wraps them, with the ConstraintLayout
 * root, in an immutable binding. A missing child aborts the lookup and is reported by resource
 * name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class SizeChartBottomSheetLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView sizeChartClose;

    @NonNull
    public final RsGlideImageView sizeChartImage;

    @NonNull
    public final LinearLayout sizeChartRoot;

    @NonNull
    public final View sizeChartSeparator;

    @NonNull
    public final TextView sizeChartTitle;

    private SizeChartBottomSheetLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView sizeChartClose, @NonNull RsGlideImageView sizeChartImage,
            @NonNull LinearLayout sizeChartRoot, @NonNull View sizeChartSeparator,
            @NonNull TextView sizeChartTitle) {
        this.rootView = rootView;
        this.sizeChartClose = sizeChartClose;
        this.sizeChartImage = sizeChartImage;
        this.sizeChartRoot = sizeChartRoot;
        this.sizeChartSeparator = sizeChartSeparator;
        this.sizeChartTitle = sizeChartTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SizeChartBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not resolved against any container, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SizeChartBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. If it were true, inflate would return parent instead
        // of the inflated root, and bind needs the root. When attachToParent is true, the explicit
        // addView below attaches the view instead.
        View root = inflater.inflate(R.layout.size_chart_bottom_sheet_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SizeChartBottomSheetLayoutBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Each null lookup breaks to the throw after this block, with id holding the view that
        // failed. Later ids are not searched, so only the first missing view is reported. For
        // example, if size_chart_root is missing while close and image exist, the message names
        // size_chart_root.
        missingId: {
            id = R.id.size_chart_close;
            TextView sizeChartClose = ViewBindings.findChildViewById(rootView, id);
            if (sizeChartClose == null) {
                break missingId;
            }

            id = R.id.size_chart_image;
            RsGlideImageView sizeChartImage = ViewBindings.findChildViewById(rootView, id);
            if (sizeChartImage == null) {
                break missingId;
            }

            id = R.id.size_chart_root;
            LinearLayout sizeChartRoot = ViewBindings.findChildViewById(rootView, id);
            if (sizeChartRoot == null) {
                break missingId;
            }

            id = R.id.size_chart_separator;
            // sizeChartSeparator is kept as a plain View, so a view of any type with this id
            // satisfies the lookup.
            View sizeChartSeparator = ViewBindings.findChildViewById(rootView, id);
            if (sizeChartSeparator == null) {
                break missingId;
            }

            id = R.id.size_chart_title;
            TextView sizeChartTitle = ViewBindings.findChildViewById(rootView, id);
            if (sizeChartTitle == null) {
                break missingId;
            }

            return new SizeChartBottomSheetLayoutBinding((ConstraintLayout) rootView, sizeChartClose,
                    sizeChartImage, sizeChartRoot, sizeChartSeparator, sizeChartTitle);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        // It throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
