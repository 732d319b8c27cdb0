/*
 * Binds the retailer selection list item, whose LinearLayout root holds three text views, into
 * fields. inflate builds the layout and calls bind, which requires item, item_commission and
 * item_url in that order. bind throws a NullPointerException naming the first absent id, and casts
 * the root only after all three are found.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemRetailerSelectLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView item;

  public final TextView itemCommission;

  public final TextView itemUrl;

  private PubListItemRetailerSelectLayoutBinding(LinearLayout rootView, TextView item,
      TextView itemCommission, TextView itemUrl) {
    this.rootView = rootView;
    this.item = item;
    this.itemCommission = itemCommission;
    this.itemUrl = itemUrl;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent: layout params from the XML root are not applied, and nothing is attached.
   */
  public static PubListItemRetailerSelectLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubListItemRetailerSelectLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView lets parent size the root without attaching it
    // twice.
    View root = inflater.inflate(R.layout.pub_list_item_retailer_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubListItemRetailerSelectLayoutBinding bind(View rootView) {
    int id;
    // Each break leaves id at the lookup that failed, so the message after the block identifies
    // it; falling through to the return skips the throw.
    missingId: {
      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_commission;
      TextView itemCommission = ViewBindings.findChildViewById(rootView, id);
      if (itemCommission == null) {
        break missingId;
      }

      id = R.id.item_url;
      TextView itemUrl = ViewBindings.findChildViewById(rootView, id);
      if (itemUrl == null) {
        break missingId;
      }

      return new PubListItemRetailerSelectLayoutBinding((LinearLayout) rootView, item,
          itemCommission, itemUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
