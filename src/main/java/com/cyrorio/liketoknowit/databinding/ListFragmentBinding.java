/*
 * Binds the list_fragment layout: a LinearLayout root holding a ComposeView, a RecyclerView and an
 * included toolbar. Both inflate paths go through bind. bind looks up the Compose view, then the
 * list, then the toolbar, and wraps the toolbar in its own ToolbarLayoutBinding. The first missing
 * child stops the binding with an exception naming its ID.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A ComposeView that hosts Compose content inside this view-based layout.
   */
  @NonNull
  public final ComposeView hashtagListComposeView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding rather than a raw view, so toolbar children are reached through its own
   * fields.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  private ListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView hashtagListComposeView, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.hashtagListComposeView = hashtagListComposeView;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout params without attaching the view. With attachToParent true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order. If both recycler_view and toolbar_include are absent, id is
    // recycler_view when the break happens, so only that ID is reported.
    missingId: {
      id = R.id.hashtag_list_compose_view;
      ComposeView hashtagListComposeView = ViewBindings.findChildViewById(rootView, id);
      if (hashtagListComposeView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The included layout's root is passed to ToolbarLayoutBinding.bind, which resolves the
      // toolbar's own children.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      // The root is cast last, so a wrong root type raises ClassCastException only once every
      // child has been found.
      return new ListFragmentBinding((LinearLayout) rootView, hashtagListComposeView, recyclerView,
          binding_toolbarInclude);
    }
    // Turns the failing numeric ID into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
