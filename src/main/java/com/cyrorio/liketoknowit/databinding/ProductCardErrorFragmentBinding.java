/*
 * Binds the views of the product_card_error_fragment layout to typed final fields. The layout has
 * a ConstraintLayout root holding a header row, an icon, two text views, a WebView and a
 * separator. Callers either inflate the layout through one of the inflate overloads or pass an
 * existing root to bind, and both paths end in bind. bind looks up every view by ID and builds the
 * instance only when all six are found. Otherwise it throws an exception that names the first ID
 * it could not find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ProductCardErrorFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final TextView shopifyBrand;

  @NonNull
  public final TextView shopifyErroTitle;

  @NonNull
  public final LinearLayout titleHeader;

  @NonNull
  public final WebView webView;

  @NonNull
  public final View webViewSeparator;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null and of the declared type.
   */
  private ProductCardErrorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView navigationIcon, @NonNull TextView shopifyBrand,
      @NonNull TextView shopifyErroTitle, @NonNull LinearLayout titleHeader,
      @NonNull WebView webView, @NonNull View webViewSeparator) {
    this.rootView = rootView;
    this.navigationIcon = navigationIcon;
    this.shopifyBrand = shopifyBrand;
    this.shopifyErroTitle = shopifyErroTitle;
    this.titleHeader = titleHeader;
    this.webView = webView;
    this.webViewSeparator = webViewSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardErrorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardErrorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it, and attaching
    // always happens separately below. A true attachToParent therefore needs a non-null parent, or
    // addView fails.
    View root = inflater.inflate(R.layout.product_card_error_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardErrorFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // id is overwritten before each lookup, so after a break it still names the view that was not
    // found. For example, if only web_view is absent, the first four lookups succeed and id holds
    // R.id.web_view when control leaves the block.
    missingId: {
      id = R.id.navigation_icon;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.shopify_brand;
      TextView shopifyBrand = ViewBindings.findChildViewById(rootView, id);
      if (shopifyBrand == null) {
        break missingId;
      }

      id = R.id.shopify_erro_title;
      TextView shopifyErroTitle = ViewBindings.findChildViewById(rootView, id);
      if (shopifyErroTitle == null) {
        break missingId;
      }

      id = R.id.title_header;
      LinearLayout titleHeader = ViewBindings.findChildViewById(rootView, id);
      if (titleHeader == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_separator;
      View webViewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (webViewSeparator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout, even when
      // all six children were found.
      return new ProductCardErrorFragmentBinding((ConstraintLayout) rootView, navigationIcon,
          shopifyBrand, shopifyErroTitle, titleHeader, webView, webViewSeparator);
    }
    // getResourceName returns the full package:type/entry name, so the message identifies the
    // exact ID in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
