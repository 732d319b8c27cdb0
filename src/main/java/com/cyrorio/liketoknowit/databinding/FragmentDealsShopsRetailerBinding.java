/*
 * Binds the fragment_deals_shops_retailer layout, a LinearLayout root whose one required child is
 * a DealShopsRetailerXmlView. inflate inflates the layout and delegates to bind. bind returns a
 * binding only once that child is found and otherwise throws, naming the id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.deals.DealShopsRetailerXmlView;

public final class FragmentDealsShopsRetailerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DealShopsRetailerXmlView lytDealShopRetailer;

  private FragmentDealsShopsRetailerBinding(@NonNull LinearLayout rootView,
      @NonNull DealShopsRetailerXmlView lytDealShopRetailer) {
    this.rootView = rootView;
    this.lytDealShopRetailer = lytDealShopRetailer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDealsShopsRetailerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDealsShopsRetailerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. The explicit addView below runs when attachToParent
    // is true, so a null parent with that flag set fails there.
    View root = inflater.inflate(R.layout.fragment_deals_shops_retailer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDealsShopsRetailerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      id = R.id.lyt_deal_shop_retailer;
      // The lookup result is assigned to the DealShopsRetailerXmlView type, so a view of another
      // class under this id throws ClassCastException here instead of producing the missing-view
      // message.
      DealShopsRetailerXmlView lytDealShopRetailer = ViewBindings.findChildViewById(rootView, id);
      if (lytDealShopRetailer == null) {
        break missingId;
      }

      return new FragmentDealsShopsRetailerBinding((LinearLayout) rootView, lytDealShopRetailer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
