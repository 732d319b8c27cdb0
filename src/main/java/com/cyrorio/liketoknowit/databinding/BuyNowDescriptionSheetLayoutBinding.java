/*
 * Binds the buy-now description sheet: a ConstraintLayout root containing two LinearLayout groups,
 * several TextViews, a separator View and an ImageView. inflate produces the view tree and hands
 * its root to bind. bind looks up the eight children by id in declaration order and returns a
 * binding holding all of them, or throws on the first one that is absent.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class BuyNowDescriptionSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buyNowBack;

  @NonNull
  public final TextView buyNowLogo;

  /**
   * A child found by id under the root; it is a separate object from rootView.
   */
  @NonNull
  public final LinearLayout buyNowRoot;

  @NonNull
  public final View buyNowSeparator;

  @NonNull
  public final TextView buyNowTerms;

  @NonNull
  public final LinearLayout buyNowTermsRoot;

  /**
   * Held as an ImageView. The lookup in bind throws ClassCastException if the view under this id
   * is of another class.
   */
  @NonNull
  public final ImageView buyNowTitle;

  @NonNull
  public final TextView learnMoreButton;

  private BuyNowDescriptionSheetLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buyNowBack, @NonNull TextView buyNowLogo, @NonNull LinearLayout buyNowRoot,
      @NonNull View buyNowSeparator, @NonNull TextView buyNowTerms,
      @NonNull LinearLayout buyNowTermsRoot, @NonNull ImageView buyNowTitle,
      @NonNull TextView learnMoreButton) {
    this.rootView = rootView;
    this.buyNowBack = buyNowBack;
    this.buyNowLogo = buyNowLogo;
    this.buyNowRoot = buyNowRoot;
    this.buyNowSeparator = buyNowSeparator;
    this.buyNowTerms = buyNowTerms;
    this.buyNowTermsRoot = buyNowTermsRoot;
    this.buyNowTitle = buyNowTitle;
    this.learnMoreButton = learnMoreButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyNowDescriptionSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyNowDescriptionSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root that bind expects. If
    // attachToParent is true, the view is added to parent afterwards, so parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.buy_now_description_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyNowDescriptionSheetLayoutBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the failure path below can report the id that was not found.
    int id;
    missingId: {
      id = R.id.buy_now_back;
      TextView buyNowBack = ViewBindings.findChildViewById(rootView, id);
      if (buyNowBack == null) {
        break missingId;
      }

      id = R.id.buy_now_logo;
      TextView buyNowLogo = ViewBindings.findChildViewById(rootView, id);
      if (buyNowLogo == null) {
        break missingId;
      }

      // The order of lookups decides which id is reported when several are missing. If
      // buy_now_back and buy_now_root are both absent, only buy_now_back is named.
      id = R.id.buy_now_root;
      LinearLayout buyNowRoot = ViewBindings.findChildViewById(rootView, id);
      if (buyNowRoot == null) {
        break missingId;
      }

      id = R.id.buy_now_separator;
      View buyNowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (buyNowSeparator == null) {
        break missingId;
      }

      id = R.id.buy_now_terms;
      TextView buyNowTerms = ViewBindings.findChildViewById(rootView, id);
      if (buyNowTerms == null) {
        break missingId;
      }

      id = R.id.buy_now_terms_root;
      LinearLayout buyNowTermsRoot = ViewBindings.findChildViewById(rootView, id);
      if (buyNowTermsRoot == null) {
        break missingId;
      }

      id = R.id.buy_now_title;
      ImageView buyNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (buyNowTitle == null) {
        break missingId;
      }

      id = R.id.learn_more_button;
      TextView learnMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreButton == null) {
        break missingId;
      }

      // Runs only when all eight lookups returned non-null views, so every field of the binding is
      // set.
      return new BuyNowDescriptionSheetLayoutBinding((ConstraintLayout) rootView, buyNowBack,
          buyNowLogo, buyNowRoot, buyNowSeparator, buyNowTerms, buyNowTermsRoot, buyNowTitle,
          learnMoreButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
