/*
 * Binds the pub_fragment_link_ninja_enter_price layout, whose LinearLayout root holds back and
 * cancel buttons, a currency Spinner, a top line view, an EditText for the price and a save
 * button. Either inflate method builds the tree and passes its root to bind. bind looks up the six
 * children in a fixed order and throws with the first missing id's name; otherwise it returns a
 * binding whose fields are all non-null.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field refers
 * to a view under the single root.
 */
public final class PubFragmentLinkNinjaEnterPriceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView cancelButton;
    /**
     * Only the reference is taken; no adapter or selection is set on the spinner here.
     */
    @NonNull
    public final Spinner currencySpinner;
    @NonNull
    public final View lnTopLine;
    @NonNull
    public final EditText productPrice;
    @NonNull
    public final TextView saveButton;

    /**
     * Assigns the views straight through; the non-null guarantee comes from the checks in bind.
     */
    private PubFragmentLinkNinjaEnterPriceBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull ImageView cancelButton, @NonNull Spinner currencySpinner, @NonNull View lnTopLine,
            @NonNull EditText productPrice, @NonNull TextView saveButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.cancelButton = cancelButton;
        this.currencySpinner = currencySpinner;
        this.lnTopLine = lnTopLine;
        this.productPrice = productPrice;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterPriceBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is not attached and gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterPriceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root itself, which bind
        // needs; the parent only shapes the layout params.
        View root = inflater.inflate(R.layout.pub_fragment_link_ninja_enter_price, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true; otherwise this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentLinkNinjaEnterPriceBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, and a failed lookup breaks out with that id intact.
        // For example, a layout lacking currency_spinner is reported as such, and the remaining
        // lookups are skipped.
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

            id = R.id.currency_spinner;
            Spinner currencySpinner = ViewBindings.findChildViewById(rootView, id);
            if (currencySpinner == null) {
                break missingId;
            }

            id = R.id.ln_top_line;
            View lnTopLine = ViewBindings.findChildViewById(rootView, id);
            if (lnTopLine == null) {
                break missingId;
            }

            id = R.id.product_price;
            EditText productPrice = ViewBindings.findChildViewById(rootView, id);
            if (productPrice == null) {
                break missingId;
            }

            id = R.id.save_button;
            TextView saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all six lookups succeed, so a root of another
            // type throws ClassCastException here.
            return new PubFragmentLinkNinjaEnterPriceBinding((LinearLayout) rootView, backButton, cancelButton,
                    currencySpinner, lnTopLine, productPrice, saveButton);
        }
        // Resolves the leftover id to its resource name for the message; an id unknown to the
        // resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
