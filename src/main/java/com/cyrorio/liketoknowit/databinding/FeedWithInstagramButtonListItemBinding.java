/*
 * Binds a feed list item whose LinearLayout root holds a title TextView, a description TextView, a
 * LinearLayout with ID connect_instagram_button, a ProgressBar and a nested RecyclerView. inflate
 * turns R.layout.feed_with_instagram_button_list_item into a view tree, optionally adds it to a
 * parent and calls bind. bind resolves the five children in a fixed order and either returns a
 * binding with all of them or throws, so callers never see a partly filled instance.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FeedWithInstagramButtonListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup result is assigned to LinearLayout, so a view of another type under
   * connect_instagram_button fails with ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout connectInstagramButton;

  @NonNull
  public final TextView descriptionField;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleField;

  private FeedWithInstagramButtonListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout connectInstagramButton, @NonNull TextView descriptionField,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.connectInstagramButton = connectInstagramButton;
    this.descriptionField = descriptionField;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedWithInstagramButtonListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedWithInstagramButtonListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the return value the item root. Attaching would return parent, and
    // bind would then look for children in the wrong tree.
    View root = inflater.inflate(R.layout.feed_with_instagram_button_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedWithInstagramButtonListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go connect_instagram_button, description_field, progress_bar, recycler_view,
    // title_field. The first that returns null ends the block with id still set to its ID.
    missingId: {
      id = R.id.connect_instagram_button;
      LinearLayout connectInstagramButton = ViewBindings.findChildViewById(rootView, id);
      if (connectInstagramButton == null) {
        break missingId;
      }

      id = R.id.description_field;
      TextView descriptionField = ViewBindings.findChildViewById(rootView, id);
      if (descriptionField == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      return new FeedWithInstagramButtonListItemBinding((LinearLayout) rootView,
          connectInstagramButton, descriptionField, progressBar, recyclerView, titleField);
    }
    // Example: if every view but progress_bar is present, the lookups stop at the third step and
    // recycler_view and title_field are never searched. The message names progress_bar's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
