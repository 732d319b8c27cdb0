/*
 * Binds a selectable row built from a RelativeLayout root and one required TextView. Both inflate
 * overloads lead to bind, which finds the text view by id and wraps it together with the root. If
 * the child is missing, bind throws instead of returning a partly filled binding, so every field
 * of a returned instance is non-null.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemFilterRetailerSelectLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView item;

  private PubListItemFilterRetailerSelectLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFilterRetailerSelectLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, which is useful when the caller places the view
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFilterRetailerSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the layout root, which bind requires; addView
    // attaches it afterwards when requested.
    View root = inflater.inflate(R.layout.pub_list_item_filter_retailer_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFilterRetailerSelectLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item;
      // Only a single child is required, so the labeled block has one exit to the error path.
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      return new PubListItemFilterRetailerSelectLayoutBinding((RelativeLayout) rootView, item);
    }
    // The resource name gives the missing id in readable form, for example naming the item entry
    // instead of printing its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
