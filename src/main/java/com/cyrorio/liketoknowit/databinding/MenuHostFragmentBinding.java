/*
 * Gives typed access to the views of the menu_host_fragment layout, whose root is a
 * ConstraintLayout. inflate builds the tree and passes it to bind. bind looks up seven required
 * views by id in order and takes menuHostLayout from the root itself. Three of the found views,
 * global_search_toolbar, no_auth_layout and toolbar_include, are wrapped in their own binding
 * classes, so their inner views are reached through those fields. The constructor runs only when
 * no lookup fails.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class MenuHostFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView debugLink;

  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  /**
   * The same object as rootView and getRoot. bind takes it from the root rather than looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout menuHostLayout;

  /**
   * A binding built by NoAuthTabPageBinding.bind over the view found under no_auth_layout.
   */
  @NonNull
  public final NoAuthTabPageBinding noAuthLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final LinearLayout toolbars;

  private MenuHostFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull TextView debugLink,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull ConstraintLayout menuHostLayout, @NonNull NoAuthTabPageBinding noAuthLayout,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarLayoutBinding toolbarInclude,
      @NonNull LinearLayout toolbars) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.debugLink = debugLink;
    this.globalSearchToolbar = globalSearchToolbar;
    this.menuHostLayout = menuHostLayout;
    this.noAuthLayout = noAuthLayout;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
    this.toolbars = toolbars;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuHostFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuHostFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout's own root comes back for bind. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.menu_host_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is compose_view, debug_link, global_search_toolbar, no_auth_layout,
   * recycler_view, toolbar_include, toolbars, and findChildViewById searches only below rootView.
   * The first null result is the id that gets thrown. For example, if debug_link is absent,
   * nothing from global_search_toolbar onward is searched and no nested binding is built.
   */
  @NonNull
  public static MenuHostFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.debug_link;
      TextView debugLink = ViewBindings.findChildViewById(rootView, id);
      if (debugLink == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Built as soon as its view is found, before the later lookups, so this nested bind runs
      // even when a view further on is missing.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      // A root cast with no lookup. A root that is not a ConstraintLayout throws
      // ClassCastException here, before no_auth_layout is searched.
      ConstraintLayout menuHostLayout = (ConstraintLayout) rootView;

      id = R.id.no_auth_layout;
      View noAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAuthLayout == null) {
        break missingId;
      }
      NoAuthTabPageBinding binding_noAuthLayout = NoAuthTabPageBinding.bind(noAuthLayout);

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
      // The third nested binding. Its view is looked up as a plain View since only
      // ToolbarLayoutBinding.bind uses it.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.toolbars;
      LinearLayout toolbars = ViewBindings.findChildViewById(rootView, id);
      if (toolbars == null) {
        break missingId;
      }

      // rootView and menuHostLayout are the same object, passed into two fields.
      return new MenuHostFragmentBinding((ConstraintLayout) rootView, composeView, debugLink,
          binding_globalSearchToolbar, menuHostLayout, binding_noAuthLayout, recyclerView,
          binding_toolbarInclude, toolbars);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
