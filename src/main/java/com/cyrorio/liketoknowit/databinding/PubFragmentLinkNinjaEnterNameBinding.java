/*
 * Binds the pub_fragment_link_ninja_enter_name layout, whose LinearLayout root holds back and
 * cancel buttons, a top line view, an EditText for the product name and a save button. The inflate
 * methods create the tree and call bind. bind looks up the five children in order, throws naming
 * the first absent id, and otherwise builds the binding.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * Created only by bind through the private constructor; the fields are final and point into one
 * view tree.
 */
public final class PubFragmentLinkNinjaEnterNameBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView cancelButton;
    @NonNull
    public final View lnTopLine;
    @NonNull
    public final EditText productName;
    @NonNull
    public final TextView saveButton;

    /**
     * Keeps the views as bind passed them, without checking them again.
     */
    private PubFragmentLinkNinjaEnterNameBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull ImageView cancelButton, @NonNull View lnTopLine, @NonNull EditText productName,
            @NonNull TextView saveButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.cancelButton = cancelButton;
        this.lnTopLine = lnTopLine;
        this.productName = productName;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterNameBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a root with no parent and no attachment; adding it to the screen is left to the
        // caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterNameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while leaving attachToRoot false gives the root proper layout params
        // but keeps the returned view equal to the layout root.
        View root = inflater.inflate(R.layout.pub_fragment_link_ninja_enter_name, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent set to true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterNameBinding bind(@NonNull View rootView) {
        int id;
        // The first missing child ends the block with id still holding its value. For example, if
        // cancel_button is missing, the lookups of ln_top_line, product_name and save_button never
        // run.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.ln_top_line;
            View lnTopLine = ViewBindings.findChildViewById(rootView, id);
            if (lnTopLine == null) {
                break missingId;
            }

            id = R.id.product_name;
            EditText productName = ViewBindings.findChildViewById(rootView, id);
            if (productName == null) {
                break missingId;
            }

            id = R.id.save_button;
            TextView saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all lookups pass; a root of another type
            // throws ClassCastException here.
            return new PubFragmentLinkNinjaEnterNameBinding((LinearLayout) rootView, backButton, cancelButton,
                    lnTopLine, productName, saveButton);
        }
        // Builds the error text from the id left by the failed lookup, so the exception names the
        // exact view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
