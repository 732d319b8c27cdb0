/*
 * Wraps the search_publishers_fragment layout, whose root is a SizeNotifierFrameLayout holding a
 * "go to my feed" TextView, a RecyclerView and a shadow View. Both inflate overloads inflate the
 * layout and hand the root to bind. bind resolves the three children by id in a fixed order and
 * throws with the name of the first one absent. The root is exposed both through getRoot and
 * through the public sizeNotifierFrameLayout field, and both refer to the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.SizeNotifierFrameLayout;

public final class SearchPublishersFragmentBinding implements ViewBinding {
  @NonNull
  private final SizeNotifierFrameLayout rootView;

  @NonNull
  public final TextView goToMyFeedButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View shadowView;

  /**
   * Same object as rootView: bind takes it from the root rather than finding it by id.
   */
  @NonNull
  public final SizeNotifierFrameLayout sizeNotifierFrameLayout;

  private SearchPublishersFragmentBinding(@NonNull SizeNotifierFrameLayout rootView,
      @NonNull TextView goToMyFeedButton, @NonNull RecyclerView recyclerView,
      @NonNull View shadowView, @NonNull SizeNotifierFrameLayout sizeNotifierFrameLayout) {
    this.rootView = rootView;
    this.goToMyFeedButton = goToMyFeedButton;
    this.recyclerView = recyclerView;
    this.shadowView = shadowView;
    this.sizeNotifierFrameLayout = sizeNotifierFrameLayout;
  }

  @Override
  @NonNull
  public SizeNotifierFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchPublishersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchPublishersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.search_publishers_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPublishersFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order of checks is go_to_my_feed_button, recycler_view, then shadow_view, so if the button
      // and the list are both missing the message names the button.
      id = R.id.go_to_my_feed_button;
      TextView goToMyFeedButton = ViewBindings.findChildViewById(rootView, id);
      if (goToMyFeedButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      // The root itself fills this field, and a root of any other type throws ClassCastException.
      SizeNotifierFrameLayout sizeNotifierFrameLayout = (SizeNotifierFrameLayout) rootView;

      return new SearchPublishersFragmentBinding((SizeNotifierFrameLayout) rootView,
          goToMyFeedButton, recyclerView, shadowView, sizeNotifierFrameLayout);
    }
    // id still holds the failed lookup, which is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
