/*
 * Gives typed access to the child views of one swipeable list-item layout whose root is a
 * SwipeRevealLayout. Both inflate overloads end in bind, and a caller that already holds an
 * inflated root can call bind directly. bind looks up the required children by id one after
 * another and builds the object only when each one is present. The first absent id ends the call
 * with a NullPointerException that names that resource. The root and swipeToRevealLayout end up as
 * one and the same object, so either reference can be used for swipe control.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubDualListItemLtkLayoutBinding implements ViewBinding {
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final ImageView amazonInfoButton;

  @NonNull
  public final TextView brandInsightsBadge;

  @NonNull
  public final Guideline column2Guideline;

  @NonNull
  public final ComposeView composeContainer;

  @NonNull
  public final FrameLayout frameBG;

  @NonNull
  public final FrameLayout frameFG;

  @NonNull
  public final TextView ltkCommissionAmount;

  @NonNull
  public final TextView ltkCommissionTitle;

  @NonNull
  public final RsGlideImageView ltkImage;

  @NonNull
  public final TextView ltkLikesAmount;

  @NonNull
  public final TextView ltkLikesTitle;

  @NonNull
  public final TextView ltkOrdersAmount;

  @NonNull
  public final TextView ltkOrdersTitle;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final ConstraintLayout myLtkFgItem;

  @NonNull
  public final LinearLayout removeLtk;

  @NonNull
  public final LinearLayoutCompat shareLtk;

  /**
   * Not found by id lookup: bind fills it by casting rootView itself, so it equals the result of
   * getRoot().
   */
  @NonNull
  public final SwipeRevealLayout swipeToRevealLayout;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check.
   */
  private PubDualListItemLtkLayoutBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull ImageView amazonInfoButton, @NonNull TextView brandInsightsBadge,
      @NonNull Guideline column2Guideline, @NonNull ComposeView composeContainer,
      @NonNull FrameLayout frameBG, @NonNull FrameLayout frameFG,
      @NonNull TextView ltkCommissionAmount, @NonNull TextView ltkCommissionTitle,
      @NonNull RsGlideImageView ltkImage, @NonNull TextView ltkLikesAmount,
      @NonNull TextView ltkLikesTitle, @NonNull TextView ltkOrdersAmount,
      @NonNull TextView ltkOrdersTitle, @NonNull ImageView menu,
      @NonNull ConstraintLayout myLtkFgItem, @NonNull LinearLayout removeLtk,
      @NonNull LinearLayoutCompat shareLtk, @NonNull SwipeRevealLayout swipeToRevealLayout) {
    this.rootView = rootView;
    this.amazonInfoButton = amazonInfoButton;
    this.brandInsightsBadge = brandInsightsBadge;
    this.column2Guideline = column2Guideline;
    this.composeContainer = composeContainer;
    this.frameBG = frameBG;
    this.frameFG = frameFG;
    this.ltkCommissionAmount = ltkCommissionAmount;
    this.ltkCommissionTitle = ltkCommissionTitle;
    this.ltkImage = ltkImage;
    this.ltkLikesAmount = ltkLikesAmount;
    this.ltkLikesTitle = ltkLikesTitle;
    this.ltkOrdersAmount = ltkOrdersAmount;
    this.ltkOrdersTitle = ltkOrdersTitle;
    this.menu = menu;
    this.myLtkFgItem = myLtkFgItem;
    this.removeLtk = removeLtk;
    this.shareLtk = shareLtk;
    this.swipeToRevealLayout = swipeToRevealLayout;
  }

  /**
   * Returns the covariant SwipeRevealLayout type, so callers get the swipe methods without
   * casting.
   */
  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualListItemLtkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualListItemLtkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards by hand. The returned view is
    // then the layout's own root, which bind needs, while a given parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.pub_dual__list_item_ltk_layout, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDualListItemLtkLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return. Control then falls
    // to the throw below, with id still holding the id that was sought last.
    missingId: {
      id = R.id.amazon_info_button;
      // findChildViewById searches the descendants of rootView. Because the lookups run in this
      // fixed order, if both menu and share_ltk were missing, only menu would be reported.
      ImageView amazonInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (amazonInfoButton == null) {
        break missingId;
      }

      id = R.id.brand_insights_badge;
      TextView brandInsightsBadge = ViewBindings.findChildViewById(rootView, id);
      if (brandInsightsBadge == null) {
        break missingId;
      }

      id = R.id.column_2_guideline;
      Guideline column2Guideline = ViewBindings.findChildViewById(rootView, id);
      if (column2Guideline == null) {
        break missingId;
      }

      id = R.id.compose_container;
      ComposeView composeContainer = ViewBindings.findChildViewById(rootView, id);
      if (composeContainer == null) {
        break missingId;
      }

      id = R.id.frameBG;
      FrameLayout frameBG = ViewBindings.findChildViewById(rootView, id);
      if (frameBG == null) {
        break missingId;
      }

      id = R.id.frameFG;
      FrameLayout frameFG = ViewBindings.findChildViewById(rootView, id);
      if (frameFG == null) {
        break missingId;
      }

      id = R.id.ltk_commission_amount;
      TextView ltkCommissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltkCommissionAmount == null) {
        break missingId;
      }

      id = R.id.ltk_commission_title;
      TextView ltkCommissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltkCommissionTitle == null) {
        break missingId;
      }

      id = R.id.ltk_image;
      RsGlideImageView ltkImage = ViewBindings.findChildViewById(rootView, id);
      if (ltkImage == null) {
        break missingId;
      }

      id = R.id.ltk_likes_amount;
      TextView ltkLikesAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltkLikesAmount == null) {
        break missingId;
      }

      id = R.id.ltk_likes_title;
      TextView ltkLikesTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltkLikesTitle == null) {
        break missingId;
      }

      id = R.id.ltk_orders_amount;
      TextView ltkOrdersAmount = ViewBindings.findChildViewById(rootView, id);
      if (ltkOrdersAmount == null) {
        break missingId;
      }

      id = R.id.ltk_orders_title;
      TextView ltkOrdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (ltkOrdersTitle == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.my_ltk_fg_item;
      ConstraintLayout myLtkFgItem = ViewBindings.findChildViewById(rootView, id);
      if (myLtkFgItem == null) {
        break missingId;
      }

      id = R.id.remove_ltk;
      LinearLayout removeLtk = ViewBindings.findChildViewById(rootView, id);
      if (removeLtk == null) {
        break missingId;
      }

      id = R.id.share_ltk;
      LinearLayoutCompat shareLtk = ViewBindings.findChildViewById(rootView, id);
      if (shareLtk == null) {
        break missingId;
      }

      // Same cast as the first constructor argument. A root of another type fails here with
      // ClassCastException, after the child lookups, rather than with the missing-view message.
      SwipeRevealLayout swipeToRevealLayout = (SwipeRevealLayout) rootView;

      return new PubDualListItemLtkLayoutBinding((SwipeRevealLayout) rootView, amazonInfoButton,
          brandInsightsBadge, column2Guideline, composeContainer, frameBG, frameFG,
          ltkCommissionAmount, ltkCommissionTitle, ltkImage, ltkLikesAmount, ltkLikesTitle,
          ltkOrdersAmount, ltkOrdersTitle, menu, myLtkFgItem, removeLtk, shareLtk,
          swipeToRevealLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form, so the message reads like the id declared in the layout XML.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent view is signalled by throwing rather than by returning null, which keeps the
    // @NonNull return type true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
