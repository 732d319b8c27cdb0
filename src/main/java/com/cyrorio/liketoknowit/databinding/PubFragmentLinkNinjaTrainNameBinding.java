/*
 * Binds the pub_fragment_link_ninja_train_name layout, whose LinearLayout root holds a back
 * button, an enter_manually text view, a product_name text view and a save button. Either inflate
 * method creates the tree and hands it to bind. bind looks up the four children in order, throws
 * with the first missing id's name, and otherwise builds the binding.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * The constructor is private, so bind is the single way in; each field is final and non-null once
 * bind succeeds.
 */
public final class PubFragmentLinkNinjaTrainNameBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView enterManually;
    /**
     * Looked up as a TextView here, while the enter-name binding reads its product_name child as
     * an EditText.
     */
    @NonNull
    public final TextView productName;
    @NonNull
    public final TextView saveButton;

    private PubFragmentLinkNinjaTrainNameBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull TextView enterManually, @NonNull TextView productName, @NonNull TextView saveButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.enterManually = enterManually;
        this.productName = productName;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainNameBinding inflate(@NonNull LayoutInflater inflater) {
        // The returned root has no parent and is not attached; the caller must place it in a
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainNameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Using the parent only for layout params, with attachToRoot false, keeps the returned
        // view equal to the layout root that bind expects.
        View root = inflater.inflate(R.layout.pub_fragment_link_ninja_train_name, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubFragmentLinkNinjaTrainNameBinding bind(@NonNull View rootView) {
        int id;
        // The first lookup that returns null breaks out with id set to that view's id. For
        // example, a missing enter_manually ends the block before product_name and save_button are
        // checked.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.enter_manually;
            TextView enterManually = ViewBindings.findChildViewById(rootView, id);
            if (enterManually == null) {
                break missingId;
            }

            id = R.id.product_name;
            TextView productName = ViewBindings.findChildViewById(rootView, id);
            if (productName == null) {
                break missingId;
            }

            id = R.id.save_button;
            TextView saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The LinearLayout cast is the last check; a root of another type throws
            // ClassCastException after all lookups succeed.
            return new PubFragmentLinkNinjaTrainNameBinding((LinearLayout) rootView, backButton, enterManually,
                    productName, saveButton);
        }
        // Turns the leftover id into its resource name; if the resources do not know the id, this
        // throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
