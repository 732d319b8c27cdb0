/*
 * Gives typed access to a hashtag section row: a Compose host view, a RecyclerView, a see-all text
 * and a title container. inflate builds the row and passes its root to bind. bind finds the four
 * children by id in that order and returns the binding only if every one exists, otherwise
 * throwing with the name of the first absent id. Both inflate overloads end in bind, so they share
 * its failure cases.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class HashtagsSectionListItemBinding implements ViewBinding {
  /**
   * Set only through bind, which casts the root to LinearLayoutCompat after all children are
   * found. A root of a different type throws ClassCastException at that point.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ComposeView hashtagComposeView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView seeAllButton;

  @NonNull
  public final RelativeLayout titleContainer;

  private HashtagsSectionListItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ComposeView hashtagComposeView, @NonNull RecyclerView recyclerView,
      @NonNull TextView seeAllButton, @NonNull RelativeLayout titleContainer) {
    this.rootView = rootView;
    this.hashtagComposeView = hashtagComposeView;
    this.recyclerView = recyclerView;
    this.seeAllButton = seeAllButton;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static HashtagsSectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach. The root's layout_ attributes are not applied, and
    // the caller adds getRoot to a container itself if it is to appear.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HashtagsSectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params and attaches in a separate step. When attachToParent is
    // true, bind therefore sees the row root rather than the parent that inflate would otherwise
    // return.
    View root = inflater.inflate(R.layout.hashtags_section_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HashtagsSectionListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.hashtag_compose_view;
      ComposeView hashtagComposeView = ViewBindings.findChildViewById(rootView, id);
      if (hashtagComposeView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.see_all_button;
      TextView seeAllButton = ViewBindings.findChildViewById(rootView, id);
      if (seeAllButton == null) {
        break missingId;
      }

      id = R.id.title_container;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      return new HashtagsSectionListItemBinding((LinearLayoutCompat) rootView, hashtagComposeView,
          recyclerView, seeAllButton, titleContainer);
    }
    // Turns the numeric id into its resource name so the error message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
