/*
 * Holds the views of the recommended-profiles bottom sheet under a ConstraintLayout root: a
 * toolbar with a title, a done button and a separator, a RecyclerView, an empty-state view and a
 * FragmentContainerView. inflate builds the tree and passes its root to bind. bind finds the seven
 * children by id and builds the binding only if all of them exist; otherwise it throws, naming the
 * first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class BottomSheetRecommendedProfilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView done;

  @NonNull
  public final FragmentContainerView dynamicContainerBottomSheetRecommendedProfiles;

  /**
   * Typed as a plain View, so callers get only View methods without a cast.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  /**
   * A ConstraintLayout found by id inside the root, separate from rootView.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final View toolbarSeparator;

  private BottomSheetRecommendedProfilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView done,
      @NonNull FragmentContainerView dynamicContainerBottomSheetRecommendedProfiles,
      @NonNull View emptyView, @NonNull RecyclerView recyclerView, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar, @NonNull View toolbarSeparator) {
    this.rootView = rootView;
    this.done = done;
    this.dynamicContainerBottomSheetRecommendedProfiles = dynamicContainerBottomSheetRecommendedProfiles;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarSeparator = toolbarSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetRecommendedProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetRecommendedProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind, and parent, if given,
    // only supplies layout params. Attaching is done by the addView below, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_recommended_profiles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetRecommendedProfilesBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out to the throw below, and full success returns from
    // inside the block.
    missingId: {
      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.dynamic_container_bottom_sheet_recommended_profiles;
      // The lookup checks only the id and the assigned type, so a view of another class under this
      // id throws ClassCastException here instead of breaking out.
      FragmentContainerView dynamicContainerBottomSheetRecommendedProfiles = ViewBindings.findChildViewById(rootView, id);
      if (dynamicContainerBottomSheetRecommendedProfiles == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_separator;
      View toolbarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSeparator == null) {
        break missingId;
      }

      return new BottomSheetRecommendedProfilesBinding((ConstraintLayout) rootView, done,
          dynamicContainerBottomSheetRecommendedProfiles, emptyView, recyclerView, title, toolbar,
          toolbarSeparator);
    }
    // id still holds the lookup that broke out. For example, if the first three lookups succeed
    // and the RecyclerView is absent, id is R.id.recycler_view and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
