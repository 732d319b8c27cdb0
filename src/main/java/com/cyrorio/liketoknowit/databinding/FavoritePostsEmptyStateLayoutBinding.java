/*
 * Binds the favorite_posts_empty_state_layout tree: a ScrollView root with eleven required
 * children, including explore-now texts, two numbered reason rows of image and text, a TableLayout
 * and two spacer views. The inflate overloads inflate the layout and pass its root to bind. bind
 * can also wrap an existing tree, looks each child up by id in declaration order, and throws on
 * the first one it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FavoritePostsEmptyStateLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView exploreNowButton;

  @NonNull
  public final TextView exploreNowText;

  @NonNull
  public final TextView exploreNowTitle;

  @NonNull
  public final ImageView reasons1Image;

  @NonNull
  public final TextView reasons1Text;

  @NonNull
  public final ImageView reasons2Image;

  @NonNull
  public final TextView reasons2Text;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup. The same holds for
   * reasonsTopMargin.
   */
  @NonNull
  public final View reasonsBottomMargin;

  /**
   * Declared as TableLayout, so the view under reasons_layout must be a TableLayout or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TableLayout reasonsLayout;

  @NonNull
  public final TextView reasonsText;

  @NonNull
  public final View reasonsTopMargin;

  private FavoritePostsEmptyStateLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView exploreNowButton, @NonNull TextView exploreNowText,
      @NonNull TextView exploreNowTitle, @NonNull ImageView reasons1Image,
      @NonNull TextView reasons1Text, @NonNull ImageView reasons2Image,
      @NonNull TextView reasons2Text, @NonNull View reasonsBottomMargin,
      @NonNull TableLayout reasonsLayout, @NonNull TextView reasonsText,
      @NonNull View reasonsTopMargin) {
    this.rootView = rootView;
    this.exploreNowButton = exploreNowButton;
    this.exploreNowText = exploreNowText;
    this.exploreNowTitle = exploreNowTitle;
    this.reasons1Image = reasons1Image;
    this.reasons1Text = reasons1Text;
    this.reasons2Image = reasons2Image;
    this.reasons2Text = reasons2Text;
    this.reasonsBottomMargin = reasonsBottomMargin;
    this.reasonsLayout = reasonsLayout;
    this.reasonsText = reasonsText;
    this.reasonsTopMargin = reasonsTopMargin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritePostsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritePostsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params, while attachToRoot stays
    // false. Any attaching is done explicitly below.
    View root = inflater.inflate(R.layout.favorite_posts_empty_state_layout, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritePostsEmptyStateLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id left at the missing view, so the code
    // after it reports exactly that view. Success returns from inside the block.
    missingId: {
      id = R.id.explore_now_button;
      TextView exploreNowButton = ViewBindings.findChildViewById(rootView, id);
      if (exploreNowButton == null) {
        break missingId;
      }

      id = R.id.explore_now_text;
      TextView exploreNowText = ViewBindings.findChildViewById(rootView, id);
      if (exploreNowText == null) {
        break missingId;
      }

      id = R.id.explore_now_title;
      TextView exploreNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreNowTitle == null) {
        break missingId;
      }

      // Checks run in a fixed order, and that order decides which id is reported when several
      // views are missing at once.
      id = R.id.reasons_1_image;
      ImageView reasons1Image = ViewBindings.findChildViewById(rootView, id);
      if (reasons1Image == null) {
        break missingId;
      }

      id = R.id.reasons_1_text;
      TextView reasons1Text = ViewBindings.findChildViewById(rootView, id);
      if (reasons1Text == null) {
        break missingId;
      }

      id = R.id.reasons_2_image;
      ImageView reasons2Image = ViewBindings.findChildViewById(rootView, id);
      if (reasons2Image == null) {
        break missingId;
      }

      id = R.id.reasons_2_text;
      TextView reasons2Text = ViewBindings.findChildViewById(rootView, id);
      if (reasons2Text == null) {
        break missingId;
      }

      id = R.id.reasons_bottom_margin;
      View reasonsBottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (reasonsBottomMargin == null) {
        break missingId;
      }

      id = R.id.reasons_layout;
      TableLayout reasonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (reasonsLayout == null) {
        break missingId;
      }

      id = R.id.reasons_text;
      TextView reasonsText = ViewBindings.findChildViewById(rootView, id);
      if (reasonsText == null) {
        break missingId;
      }

      id = R.id.reasons_top_margin;
      View reasonsTopMargin = ViewBindings.findChildViewById(rootView, id);
      if (reasonsTopMargin == null) {
        break missingId;
      }

      // Reached only when all eleven children were found. The cast requires the root view to be a
      // ScrollView.
      return new FavoritePostsEmptyStateLayoutBinding((ScrollView) rootView, exploreNowButton,
          exploreNowText, exploreNowTitle, reasons1Image, reasons1Text, reasons2Image, reasons2Text,
          reasonsBottomMargin, reasonsLayout, reasonsText, reasonsTopMargin);
    }
    // Example: if explore_now_button is missing, the first check breaks with id equal to
    // R.id.explore_now_button. The exception message then carries that resource's full name,
    // whatever else is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
