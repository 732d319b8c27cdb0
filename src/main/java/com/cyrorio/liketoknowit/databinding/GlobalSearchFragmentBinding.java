/*
 * Gives typed access to the global search screen's LinearLayout root and seven required children.
 * Two of those children are included toolbar layouts, held as their own bindings rather than as
 * views. bind looks the children up in a fixed order. For each toolbar it finds the included root
 * view and passes it to that layout's bind, so a problem inside an included toolbar surfaces
 * before the lookups that follow it. inflate loads the layout and routes through the same bind.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

@SuppressWarnings("unused")
public final class GlobalSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding whose getRoot is the view found under global_search_toolbar; its own fields
   * reach that toolbar's children.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final ToolbarGlobalPublisherViewLayoutBinding influencerToolbar;

  @NonNull
  public final FrameLayout influencerToolbarArea;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  /**
   * Declared as plain View, so any widget class with this id is accepted.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final TextView sortedByView;

  private GlobalSearchFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull ToolbarGlobalPublisherViewLayoutBinding influencerToolbar,
      @NonNull FrameLayout influencerToolbarArea, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView recyclerViewFilter, @NonNull View shadowView,
      @NonNull TextView sortedByView) {
    this.rootView = rootView;
    this.globalSearchToolbar = globalSearchToolbar;
    this.influencerToolbar = influencerToolbar;
    this.influencerToolbarArea = influencerToolbarArea;
    this.recyclerView = recyclerView;
    this.recyclerViewFilter = recyclerViewFilter;
    this.shadowView = shadowView;
    this.sortedByView = sortedByView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.global_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlobalSearchFragmentBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // A nested bind that fails throws its own exception from inside this block instead of breaking
    // out. That message then names the included layout's child, not an id of this layout.
    missingId: {
      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // GlobalSearchToolbarBinding.bind casts this view to ConstraintLayout and requires ten
      // children of its own, so the included layout must supply all of them or binding this screen
      // fails here.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.influencer_toolbar;
      View influencerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (influencerToolbar == null) {
        break missingId;
      }
      // The found view is handed to ToolbarGlobalPublisherViewLayoutBinding.bind before
      // influencer_toolbar_area is looked up.
      ToolbarGlobalPublisherViewLayoutBinding binding_influencerToolbar = ToolbarGlobalPublisherViewLayoutBinding.bind(influencerToolbar);

      id = R.id.influencer_toolbar_area;
      FrameLayout influencerToolbarArea = ViewBindings.findChildViewById(rootView, id);
      if (influencerToolbarArea == null) {
        break missingId;
      }

      // Example: if recycler_view is missing, the break leaves id at R.id.recycler_view and the
      // message names it. In that case recycler_view_filter, shadow_view and sorted_by_view are
      // never checked.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_filter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.sorted_by_view;
      TextView sortedByView = ViewBindings.findChildViewById(rootView, id);
      if (sortedByView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other class throws
      // ClassCastException.
      return new GlobalSearchFragmentBinding((LinearLayout) rootView, binding_globalSearchToolbar,
          binding_influencerToolbar, influencerToolbarArea, recyclerView, recyclerViewFilter,
          shadowView, sortedByView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
