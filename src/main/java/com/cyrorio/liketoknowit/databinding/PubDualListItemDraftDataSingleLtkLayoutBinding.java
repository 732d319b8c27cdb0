/*
 * Binds the pub_dual__list_item_draft_data_single_ltk_layout resource to typed fields: inflate
 * creates the view tree, and bind fetches each required child by id and throws if one is missing.
 * Only after that does the private constructor store them. The root must be a ConstraintLayout,
 * which is also exposed as layout_2.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubDualListItemDraftDataSingleLtkLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView editSelect;

  @NonNull
  public final RsGlideImageView heroImage;

  /**
   * The root view itself, not a child; bind passes the cast root here, so layout_2 and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final TextView numberOfProducts;

  /**
   * The parameter layout2 is stored in the field layout_2; no null checks are done here, because
   * bind has already done them.
   */
  private PubDualListItemDraftDataSingleLtkLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView caption, @NonNull ImageView editSelect, @NonNull RsGlideImageView heroImage,
      @NonNull ConstraintLayout layout2, @NonNull TextView numberOfProducts) {
    this.rootView = rootView;
    this.caption = caption;
    this.editSelect = editSelect;
    this.heroImage = heroImage;
    this.layout_2 = layout2;
    this.numberOfProducts = numberOfProducts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualListItemDraftDataSingleLtkLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualListItemDraftDataSingleLtkLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this returns the layout root and a non-null parent only
    // supplies layout params; a null parent with attachToParent true makes addView below throw.
    View root = inflater.inflate(R.layout.pub_dual__list_item_draft_data_single_ltk_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDualListItemDraftDataSingleLtkLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.edit_select;
      ImageView editSelect = ViewBindings.findChildViewById(rootView, id);
      if (editSelect == null) {
        break missingId;
      }

      id = R.id.hero_image;
      RsGlideImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      // No id lookup for the root, so a missing caption, edit_select or hero_image is reported
      // before a wrong root type would surface here as ClassCastException; number_of_products is
      // checked only after this cast.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;

      id = R.id.number_of_products;
      TextView numberOfProducts = ViewBindings.findChildViewById(rootView, id);
      if (numberOfProducts == null) {
        break missingId;
      }

      return new PubDualListItemDraftDataSingleLtkLayoutBinding((ConstraintLayout) rootView,
          caption, editSelect, heroImage, layout2, numberOfProducts);
    }
    // Reached only via a break; id holds the first missing id in lookup order, for example caption
    // when both caption and number_of_products are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
