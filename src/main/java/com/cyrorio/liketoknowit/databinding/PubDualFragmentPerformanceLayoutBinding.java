/*
 * Binds the children of the performance layout to typed final fields, so callers can reach each
 * view without looking it up by id themselves. Both inflate overloads inflate the layout resource
 * and pass its root to bind. bind looks up each required child in a fixed order and wraps the
 * toolbar include in its own ToolbarLayoutBinding. It builds an instance only when every lookup
 * succeeds, and the first id with no matching view ends the labeled block and raises a
 * NullPointerException naming that resource. The root must be a FrameLayout, because bind casts it
 * when constructing the instance.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * The constructor is private, so instances come only from bind, and every field is final and fixed
 * once construction ends.
 */
public final class PubDualFragmentPerformanceLayoutBinding implements ViewBinding {
  /**
   * Holds the same view that was passed to bind, cast to FrameLayout; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView earningsAmount;

  @NonNull
  public final ImageView earningsIcon;

  @NonNull
  public final ScrollView earningsScrollView;

  @NonNull
  public final TextView earningsTitle;

  /**
   * Guideline is a ConstraintLayout helper that draws nothing, yet bind still requires it to be
   * present like any visible view.
   */
  @NonNull
  public final Guideline ltksColumn2Guideline;

  @NonNull
  public final TextView ltksCommissionAmount;

  @NonNull
  public final TextView ltksCommissionTitle;

  /**
   * Each section has three separate image ids (index 0 to 2), and bind requires all three; the
   * products section repeats this pattern.
   */
  @NonNull
  public final RsGlideImageView ltksImage0;

  @NonNull
  public final RsGlideImageView ltksImage1;

  @NonNull
  public final RsGlideImageView ltksImage2;

  @NonNull
  public final TextView ltksLikesAmount;

  @NonNull
  public final TextView ltksLikesTitle;

  @NonNull
  public final TextView ltksOrdersAmount;

  @NonNull
  public final TextView ltksOrdersTitle;

  @NonNull
  public final TextView ltksSubTitle;

  @NonNull
  public final ConstraintLayout ltksSummaryArea;

  @NonNull
  public final TextView ltksTitle;

  @NonNull
  public final TextView productsClicksAmount;

  @NonNull
  public final TextView productsClicksTitle;

  @NonNull
  public final Guideline productsColumn2Guideline;

  @NonNull
  public final TextView productsCommissionAmount;

  @NonNull
  public final TextView productsCommissionTitle;

  @NonNull
  public final RsGlideImageView productsImage0;

  @NonNull
  public final RsGlideImageView productsImage1;

  @NonNull
  public final RsGlideImageView productsImage2;

  @NonNull
  public final TextView productsSoldAmount;

  @NonNull
  public final TextView productsSoldTitle;

  @NonNull
  public final TextView productsSubTitle;

  @NonNull
  public final ConstraintLayout productsSummaryArea;

  @NonNull
  public final TextView productsTitle;

  /**
   * Holds a nested binding instead of a View: bind passes the view found under toolbar_include to
   * ToolbarLayoutBinding.bind, and the toolbar's children are reached through this field.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final TextView viewMoreLtks;

  @NonNull
  public final TextView viewMoreProducts;

  /**
   * Only stores references and checks nothing itself; the null checks in bind are what make the
   * NonNull annotations hold.
   */
  private PubDualFragmentPerformanceLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView earningsAmount, @NonNull ImageView earningsIcon,
      @NonNull ScrollView earningsScrollView, @NonNull TextView earningsTitle,
      @NonNull Guideline ltksColumn2Guideline, @NonNull TextView ltksCommissionAmount,
      @NonNull TextView ltksCommissionTitle, @NonNull RsGlideImageView ltksImage0,
      @NonNull RsGlideImageView ltksImage1, @NonNull RsGlideImageView ltksImage2,
      @NonNull TextView ltksLikesAmount, @NonNull TextView ltksLikesTitle,
      @NonNull TextView ltksOrdersAmount, @NonNull TextView ltksOrdersTitle,
      @NonNull TextView ltksSubTitle, @NonNull ConstraintLayout ltksSummaryArea,
      @NonNull TextView ltksTitle, @NonNull TextView productsClicksAmount,
      @NonNull TextView productsClicksTitle, @NonNull Guideline productsColumn2Guideline,
      @NonNull TextView productsCommissionAmount, @NonNull TextView productsCommissionTitle,
      @NonNull RsGlideImageView productsImage0, @NonNull RsGlideImageView productsImage1,
      @NonNull RsGlideImageView productsImage2, @NonNull TextView productsSoldAmount,
      @NonNull TextView productsSoldTitle, @NonNull TextView productsSubTitle,
      @NonNull ConstraintLayout productsSummaryArea, @NonNull TextView productsTitle,
      @NonNull ToolbarLayoutBinding toolbarInclude, @NonNull TextView viewMoreLtks,
      @NonNull TextView viewMoreProducts) {
    this.rootView = rootView;
    this.earningsAmount = earningsAmount;
    this.earningsIcon = earningsIcon;
    this.earningsScrollView = earningsScrollView;
    this.earningsTitle = earningsTitle;
    this.ltksColumn2Guideline = ltksColumn2Guideline;
    this.ltksCommissionAmount = ltksCommissionAmount;
    this.ltksCommissionTitle = ltksCommissionTitle;
    this.ltksImage0 = ltksImage0;
    this.ltksImage1 = ltksImage1;
    this.ltksImage2 = ltksImage2;
    this.ltksLikesAmount = ltksLikesAmount;
    this.ltksLikesTitle = ltksLikesTitle;
    this.ltksOrdersAmount = ltksOrdersAmount;
    this.ltksOrdersTitle = ltksOrdersTitle;
    this.ltksSubTitle = ltksSubTitle;
    this.ltksSummaryArea = ltksSummaryArea;
    this.ltksTitle = ltksTitle;
    this.productsClicksAmount = productsClicksAmount;
    this.productsClicksTitle = productsClicksTitle;
    this.productsColumn2Guideline = productsColumn2Guideline;
    this.productsCommissionAmount = productsCommissionAmount;
    this.productsCommissionTitle = productsCommissionTitle;
    this.productsImage0 = productsImage0;
    this.productsImage1 = productsImage1;
    this.productsImage2 = productsImage2;
    this.productsSoldAmount = productsSoldAmount;
    this.productsSoldTitle = productsSoldTitle;
    this.productsSubTitle = productsSubTitle;
    this.productsSummaryArea = productsSummaryArea;
    this.productsTitle = productsTitle;
    this.toolbarInclude = toolbarInclude;
    this.viewMoreLtks = viewMoreLtks;
    this.viewMoreProducts = viewMoreProducts;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualFragmentPerformanceLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root stays detached and its XML layout
    // params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualFragmentPerformanceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when a parent is given: the parent only supplies layout
    // params, so the returned view is the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.pub_dual__fragment_performance_layout, parent, false);
    // With attachToParent true, parent must be non-null, because a null parent fails at addView
    // before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so a missing id throws with the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static PubDualFragmentPerformanceLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup; after a break, it still names the view that was not
    // found.
    int id;
    // Any break skips the return and falls through to the exception after the block; the block can
    // end normally only through its return statement.
    missingId: {
      // The order of the lookups decides which id gets reported: when several views are absent,
      // only the first missing one in this sequence is named.
      id = R.id.earnings_amount;
      // The variable's declared type fixes the generic result type; if a view of another class
      // carries this id, the assignment throws ClassCastException instead of breaking.
      TextView earningsAmount = ViewBindings.findChildViewById(rootView, id);
      if (earningsAmount == null) {
        break missingId;
      }

      id = R.id.earnings_icon;
      ImageView earningsIcon = ViewBindings.findChildViewById(rootView, id);
      if (earningsIcon == null) {
        break missingId;
      }

      id = R.id.earnings_scroll_view;
      ScrollView earningsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (earningsScrollView == null) {
        break missingId;
      }

      id = R.id.earnings_title;
      TextView earningsTitle = ViewBindings.findChildViewById(rootView, id);
      if (earningsTitle == null) {
        break missingId;
      }

      id = R.id.ltks_column_2_guideline;
      Guideline ltksColumn2Guideline = ViewBindings.findChildViewById(rootView, id);
      if (ltksColumn2Guideline == null) {
        break missingId;
      }

      id = R.id.ltks_commission_amount;
      TextView ltksCommissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltksCommissionAmount == null) {
        break missingId;
      }

      id = R.id.ltks_commission_title;
      TextView ltksCommissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltksCommissionTitle == null) {
        break missingId;
      }

      id = R.id.ltks_image_0;
      RsGlideImageView ltksImage0 = ViewBindings.findChildViewById(rootView, id);
      if (ltksImage0 == null) {
        break missingId;
      }

      id = R.id.ltks_image_1;
      RsGlideImageView ltksImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ltksImage1 == null) {
        break missingId;
      }

      id = R.id.ltks_image_2;
      RsGlideImageView ltksImage2 = ViewBindings.findChildViewById(rootView, id);
      if (ltksImage2 == null) {
        break missingId;
      }

      id = R.id.ltks_likes_amount;
      TextView ltksLikesAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltksLikesAmount == null) {
        break missingId;
      }

      id = R.id.ltks_likes_title;
      TextView ltksLikesTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltksLikesTitle == null) {
        break missingId;
      }

      id = R.id.ltks_orders_amount;
      TextView ltksOrdersAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltksOrdersAmount == null) {
        break missingId;
      }

      id = R.id.ltks_orders_title;
      TextView ltksOrdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltksOrdersTitle == null) {
        break missingId;
      }

      id = R.id.ltks_sub_title;
      TextView ltksSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltksSubTitle == null) {
        break missingId;
      }

      id = R.id.ltks_summary_area;
      ConstraintLayout ltksSummaryArea = ViewBindings.findChildViewById(rootView, id);
      if (ltksSummaryArea == null) {
        break missingId;
      }

      id = R.id.ltks_title;
      TextView ltksTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltksTitle == null) {
        break missingId;
      }

      id = R.id.products_clicks_amount;
      TextView productsClicksAmount = ViewBindings.findChildViewById(rootView, id);
      if (productsClicksAmount == null) {
        break missingId;
      }

      id = R.id.products_clicks_title;
      TextView productsClicksTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsClicksTitle == null) {
        break missingId;
      }

      id = R.id.products_column_2_guideline;
      Guideline productsColumn2Guideline = ViewBindings.findChildViewById(rootView, id);
      if (productsColumn2Guideline == null) {
        break missingId;
      }

      id = R.id.products_commission_amount;
      TextView productsCommissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (productsCommissionAmount == null) {
        break missingId;
      }

      id = R.id.products_commission_title;
      TextView productsCommissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsCommissionTitle == null) {
        break missingId;
      }

      id = R.id.products_image_0;
      RsGlideImageView productsImage0 = ViewBindings.findChildViewById(rootView, id);
      if (productsImage0 == null) {
        break missingId;
      }

      id = R.id.products_image_1;
      RsGlideImageView productsImage1 = ViewBindings.findChildViewById(rootView, id);
      if (productsImage1 == null) {
        break missingId;
      }

      id = R.id.products_image_2;
      RsGlideImageView productsImage2 = ViewBindings.findChildViewById(rootView, id);
      if (productsImage2 == null) {
        break missingId;
      }

      id = R.id.products_sold_amount;
      TextView productsSoldAmount = ViewBindings.findChildViewById(rootView, id);
      if (productsSoldAmount == null) {
        break missingId;
      }

      id = R.id.products_sold_title;
      TextView productsSoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsSoldTitle == null) {
        break missingId;
      }

      id = R.id.products_sub_title;
      TextView productsSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsSubTitle == null) {
        break missingId;
      }

      id = R.id.products_summary_area;
      ConstraintLayout productsSummaryArea = ViewBindings.findChildViewById(rootView, id);
      if (productsSummaryArea == null) {
        break missingId;
      }

      id = R.id.products_title;
      TextView productsTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // Looked up as a plain View so that it can be handed whole to ToolbarLayoutBinding.bind.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // Any exception thrown inside ToolbarLayoutBinding.bind propagates out of this method before
      // view_more_ltks and view_more_products are checked.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.view_more_ltks;
      TextView viewMoreLtks = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreLtks == null) {
        break missingId;
      }

      id = R.id.view_more_products;
      TextView viewMoreProducts = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreProducts == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after every lookup; a root of another type passes
      // all the lookups above and then throws ClassCastException.
      return new PubDualFragmentPerformanceLayoutBinding((FrameLayout) rootView, earningsAmount,
          earningsIcon, earningsScrollView, earningsTitle, ltksColumn2Guideline,
          ltksCommissionAmount, ltksCommissionTitle, ltksImage0, ltksImage1, ltksImage2,
          ltksLikesAmount, ltksLikesTitle, ltksOrdersAmount, ltksOrdersTitle, ltksSubTitle,
          ltksSummaryArea, ltksTitle, productsClicksAmount, productsClicksTitle,
          productsColumn2Guideline, productsCommissionAmount, productsCommissionTitle,
          productsImage0, productsImage1, productsImage2, productsSoldAmount, productsSoldTitle,
          productsSubTitle, productsSummaryArea, productsTitle, binding_toolbarInclude,
          viewMoreLtks, viewMoreProducts);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // and it throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if ltks_title is absent but every earlier id is found, id equals
    // R.id.ltks_title here, and the message ends with that resource's full name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
