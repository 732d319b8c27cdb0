/*
 * Binds the product_card_fragment layout, rooted at a CoordinatorLayout, to one public final field
 * per named view. These cover the app bar, the image carousel, price and availability text,
 * quantity controls, the option and bottom lists, the shipping, terms and returns sections, and
 * the checkout button. Both inflate overloads lead into bind, which resolves every ID in a fixed
 * order and throws on the first one it cannot find. The included global search toolbar is wrapped
 * in its own GlobalSearchToolbarBinding rather than exposed as a plain view. Binding this layout
 * therefore also binds that one, and the toolbar binding can fail independently.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cyrorio.liketoknowit.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public final class ProductCardFragmentBinding implements ViewBinding {
  /**
   * The root is kept private and reached only through getRoot, which returns it typed as
   * CoordinatorLayout instead of a bare View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView brandName;

  /**
   * The view under carousel_top must really be a DiscreteScrollView. The typed assignment in bind
   * fails with ClassCastException for any other class, and this holds for every typed field here.
   */
  @NonNull
  public final DiscreteScrollView carouselTop;

  @NonNull
  public final TextView checkoutButton;

  @NonNull
  public final LinearLayout checkoutButtonRoot;

  @NonNull
  public final TextView commissionableLinksShopifyView;

  @NonNull
  public final FragmentContainerView followMoreFragmentContainer;

  /**
   * Holds a nested binding rather than a view, and its own fields reach the toolbar's children.
   * Its root is the view found under global_search_toolbar.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final TextView productAvailable;

  @NonNull
  public final TextView productDescription;

  /**
   * Separators are typed as plain View, so any view class in the layout satisfies the lookup, and
   * only their presence is checked.
   */
  @NonNull
  public final View productDetailsSeparator;

  @NonNull
  public final TextView productDetailsTitle;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productNotAvailableDesc;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView productPriceSale;

  @NonNull
  public final TextView productShippingDescription;

  @NonNull
  public final View productShippingSeparator;

  @NonNull
  public final TextView productShippingSold;

  @NonNull
  public final TextView productShippingTitle;

  @NonNull
  public final TextView productTerms;

  @NonNull
  public final LinearLayout productTermsRoot;

  @NonNull
  public final View productTermsSeparator;

  @NonNull
  public final TextView quantityLabel;

  @NonNull
  public final ImageButton quantityNegativeButton;

  @NonNull
  public final ImageButton quantityPositiveButton;

  @NonNull
  public final TextView quantityValue;

  @NonNull
  public final RecyclerView recyclerViewBottom;

  @NonNull
  public final RecyclerView recyclerViewOptions;

  @NonNull
  public final TextView returnsDescription;

  @NonNull
  public final View returnsSeparator;

  @NonNull
  public final TextView returnsTitle;

  @NonNull
  public final TextView sizeChart;

  /**
   * Takes views that bind has already resolved and checked. The argument order must match the call
   * at the end of bind: many parameters share the TextView type, so swapping two of them would
   * still compile but bind the wrong views.
   */
  private ProductCardFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView brandName,
      @NonNull DiscreteScrollView carouselTop, @NonNull TextView checkoutButton,
      @NonNull LinearLayout checkoutButtonRoot,
      @NonNull TextView commissionableLinksShopifyView,
      @NonNull FragmentContainerView followMoreFragmentContainer,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar, @NonNull ImageView navigationIcon,
      @NonNull TextView productAvailable, @NonNull TextView productDescription,
      @NonNull View productDetailsSeparator, @NonNull TextView productDetailsTitle,
      @NonNull TextView productName, @NonNull TextView productNotAvailableDesc,
      @NonNull TextView productPrice, @NonNull TextView productPriceSale,
      @NonNull TextView productShippingDescription, @NonNull View productShippingSeparator,
      @NonNull TextView productShippingSold, @NonNull TextView productShippingTitle,
      @NonNull TextView productTerms, @NonNull LinearLayout productTermsRoot,
      @NonNull View productTermsSeparator, @NonNull TextView quantityLabel,
      @NonNull ImageButton quantityNegativeButton, @NonNull ImageButton quantityPositiveButton,
      @NonNull TextView quantityValue, @NonNull RecyclerView recyclerViewBottom,
      @NonNull RecyclerView recyclerViewOptions, @NonNull TextView returnsDescription,
      @NonNull View returnsSeparator, @NonNull TextView returnsTitle,
      @NonNull TextView sizeChart) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.brandName = brandName;
    this.carouselTop = carouselTop;
    this.checkoutButton = checkoutButton;
    this.checkoutButtonRoot = checkoutButtonRoot;
    this.commissionableLinksShopifyView = commissionableLinksShopifyView;
    this.followMoreFragmentContainer = followMoreFragmentContainer;
    this.globalSearchToolbar = globalSearchToolbar;
    this.navigationIcon = navigationIcon;
    this.productAvailable = productAvailable;
    this.productDescription = productDescription;
    this.productDetailsSeparator = productDetailsSeparator;
    this.productDetailsTitle = productDetailsTitle;
    this.productName = productName;
    this.productNotAvailableDesc = productNotAvailableDesc;
    this.productPrice = productPrice;
    this.productPriceSale = productPriceSale;
    this.productShippingDescription = productShippingDescription;
    this.productShippingSeparator = productShippingSeparator;
    this.productShippingSold = productShippingSold;
    this.productShippingTitle = productShippingTitle;
    this.productTerms = productTerms;
    this.productTermsRoot = productTermsRoot;
    this.productTermsSeparator = productTermsSeparator;
    this.quantityLabel = quantityLabel;
    this.quantityNegativeButton = quantityNegativeButton;
    this.quantityPositiveButton = quantityPositiveButton;
    this.quantityValue = quantityValue;
    this.recyclerViewBottom = recyclerViewBottom;
    this.recyclerViewOptions = recyclerViewOptions;
    this.returnsDescription = returnsDescription;
    this.returnsSeparator = returnsSeparator;
    this.returnsTitle = returnsTitle;
    this.sizeChart = sizeChart;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against a
    // container, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done by hand after inflation, so a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.product_card_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // id is overwritten before every lookup, so a break leaves it naming the missing view. For
    // example, if checkout_button_root alone is absent, the four lookups before it succeed and the
    // error names checkout_button_root.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.brand_name;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      id = R.id.carousel_top;
      DiscreteScrollView carouselTop = ViewBindings.findChildViewById(rootView, id);
      if (carouselTop == null) {
        break missingId;
      }

      id = R.id.checkout_button;
      TextView checkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (checkoutButton == null) {
        break missingId;
      }

      id = R.id.checkout_button_root;
      LinearLayout checkoutButtonRoot = ViewBindings.findChildViewById(rootView, id);
      if (checkoutButtonRoot == null) {
        break missingId;
      }

      id = R.id.commissionable_links_shopify_view;
      TextView commissionableLinksShopifyView = ViewBindings.findChildViewById(rootView, id);
      if (commissionableLinksShopifyView == null) {
        break missingId;
      }

      id = R.id.follow_more_fragment_container;
      // Only the container view is found here, and bind places no fragment in it.
      FragmentContainerView followMoreFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (followMoreFragmentContainer == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      // Looked up as a plain View because the included layout is bound separately on the next
      // line.
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Binding the include can throw on its own, reporting an ID from the toolbar layout rather
      // than from this one. It runs before navigation_icon is checked, so a broken toolbar is
      // reported even when later views are also missing.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      // navigation_icon is also bound by the error fragment binding, but each bind searches only
      // under its own root, so the shared ID does not clash.
      id = R.id.navigation_icon;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.product_available;
      TextView productAvailable = ViewBindings.findChildViewById(rootView, id);
      if (productAvailable == null) {
        break missingId;
      }

      id = R.id.product_description;
      TextView productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.product_details_separator;
      View productDetailsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsSeparator == null) {
        break missingId;
      }

      id = R.id.product_details_title;
      TextView productDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsTitle == null) {
        break missingId;
      }

      // Name, price, sale price and availability text are looked up one after another. When
      // several are absent, only the first in this order appears in the message.
      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_not_available_desc;
      TextView productNotAvailableDesc = ViewBindings.findChildViewById(rootView, id);
      if (productNotAvailableDesc == null) {
        break missingId;
      }

      id = R.id.product_price;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.product_price_sale;
      TextView productPriceSale = ViewBindings.findChildViewById(rootView, id);
      if (productPriceSale == null) {
        break missingId;
      }

      id = R.id.product_shipping_description;
      TextView productShippingDescription = ViewBindings.findChildViewById(rootView, id);
      if (productShippingDescription == null) {
        break missingId;
      }

      id = R.id.product_shipping_separator;
      View productShippingSeparator = ViewBindings.findChildViewById(rootView, id);
      if (productShippingSeparator == null) {
        break missingId;
      }

      // This ID keeps its capital S, and resource IDs are case-sensitive, so the layout must
      // declare product_shipping_Sold exactly.
      id = R.id.product_shipping_Sold;
      TextView productShippingSold = ViewBindings.findChildViewById(rootView, id);
      if (productShippingSold == null) {
        break missingId;
      }

      id = R.id.product_shipping_title;
      TextView productShippingTitle = ViewBindings.findChildViewById(rootView, id);
      if (productShippingTitle == null) {
        break missingId;
      }

      id = R.id.product_terms;
      TextView productTerms = ViewBindings.findChildViewById(rootView, id);
      if (productTerms == null) {
        break missingId;
      }

      // product_terms and its LinearLayout root are separate IDs, so both must be present even
      // though one may sit inside the other.
      id = R.id.product_terms_root;
      LinearLayout productTermsRoot = ViewBindings.findChildViewById(rootView, id);
      if (productTermsRoot == null) {
        break missingId;
      }

      id = R.id.product_terms_separator;
      View productTermsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (productTermsSeparator == null) {
        break missingId;
      }

      id = R.id.quantity_label;
      TextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      // Both quantity buttons must be ImageButton in the layout. A plain Button or ImageView under
      // these IDs breaks the typed assignment here.
      id = R.id.quantity_negative_button;
      ImageButton quantityNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (quantityNegativeButton == null) {
        break missingId;
      }

      id = R.id.quantity_positive_button;
      ImageButton quantityPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (quantityPositiveButton == null) {
        break missingId;
      }

      id = R.id.quantity_value;
      TextView quantityValue = ViewBindings.findChildViewById(rootView, id);
      if (quantityValue == null) {
        break missingId;
      }

      // bind sets no adapter or layout manager on either list, so configuring them is left to the
      // code that uses the binding.
      id = R.id.recycler_view_bottom;
      RecyclerView recyclerViewBottom = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBottom == null) {
        break missingId;
      }

      id = R.id.recycler_view_options;
      RecyclerView recyclerViewOptions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOptions == null) {
        break missingId;
      }

      id = R.id.returns_description;
      TextView returnsDescription = ViewBindings.findChildViewById(rootView, id);
      if (returnsDescription == null) {
        break missingId;
      }

      id = R.id.returns_separator;
      View returnsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (returnsSeparator == null) {
        break missingId;
      }

      id = R.id.returns_title;
      TextView returnsTitle = ViewBindings.findChildViewById(rootView, id);
      if (returnsTitle == null) {
        break missingId;
      }

      // size_chart is the last lookup. Reaching the constructor call means all 34 IDs were found
      // and the toolbar include was bound.
      id = R.id.size_chart;
      TextView sizeChart = ViewBindings.findChildViewById(rootView, id);
      if (sizeChart == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after every child is found. A root of another
      // class still throws ClassCastException here.
      return new ProductCardFragmentBinding((CoordinatorLayout) rootView, appBarLayout, brandName,
          carouselTop, checkoutButton, checkoutButtonRoot, commissionableLinksShopifyView,
          followMoreFragmentContainer, binding_globalSearchToolbar, navigationIcon, productAvailable,
          productDescription, productDetailsSeparator, productDetailsTitle, productName,
          productNotAvailableDesc, productPrice, productPriceSale, productShippingDescription,
          productShippingSeparator, productShippingSold, productShippingTitle, productTerms,
          productTermsRoot, productTermsSeparator, quantityLabel, quantityNegativeButton,
          quantityPositiveButton, quantityValue, recyclerViewBottom, recyclerViewOptions,
          returnsDescription, returnsSeparator, returnsTitle, sizeChart);
    }
    // The message uses the full package:type/entry name, so only the first missing ID in lookup
    // order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
