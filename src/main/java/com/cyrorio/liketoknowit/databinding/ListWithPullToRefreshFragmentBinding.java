/*
 * Binds the views of the list_with_pull_to_refresh_fragment layout to typed fields, so callers can
 * reach them without repeated lookups. Callers get an instance from inflate, which creates the
 * layout and hands its root to bind, or by calling bind directly on a root that is already
 * inflated. bind looks up every required child by id and wraps three children in their own binding
 * classes. It fails with a NullPointerException that names the first id it cannot find. All fields
 * are final and are set once, in the private constructor.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class ListWithPullToRefreshFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View boundaryLine;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView createNew;

  @NonNull
  public final EditText editDisplayNameInput;

  @NonNull
  public final TextView editDisplayNameTitle;

  @NonNull
  public final TextView editModeHeader;

  /**
   * Holds a nested binding, not a View. bind creates it by passing the view found under
   * global_search_toolbar to GlobalSearchToolbarBinding.bind.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final TextView goToMyFeedButton;

  /**
   * Same object as rootView: bind assigns the root itself here instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout listWithPullToRefreshLayout;

  /**
   * Nested binding built from the view found under no_auth_layout.
   */
  @NonNull
  public final NoAuthTabPageBinding noAuthLayout;

  @NonNull
  public final TextView paidLinksDisclaimerForWishlist;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Nested binding built from the view found under toolbar_include.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final View topSeparator;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null on
   * entry.
   */
  private ListWithPullToRefreshFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View boundaryLine, @NonNull ComposeView composeView, @NonNull TextView createNew,
      @NonNull EditText editDisplayNameInput, @NonNull TextView editDisplayNameTitle,
      @NonNull TextView editModeHeader, @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull TextView goToMyFeedButton,
      @NonNull ConstraintLayout listWithPullToRefreshLayout,
      @NonNull NoAuthTabPageBinding noAuthLayout,
      @NonNull TextView paidLinksDisclaimerForWishlist,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarLayoutBinding toolbarInclude, @NonNull LinearLayout toolbarLayout,
      @NonNull View topSeparator) {
    this.rootView = rootView;
    this.boundaryLine = boundaryLine;
    this.composeView = composeView;
    this.createNew = createNew;
    this.editDisplayNameInput = editDisplayNameInput;
    this.editDisplayNameTitle = editDisplayNameTitle;
    this.editModeHeader = editModeHeader;
    this.globalSearchToolbar = globalSearchToolbar;
    this.goToMyFeedButton = goToMyFeedButton;
    this.listWithPullToRefreshLayout = listWithPullToRefreshLayout;
    this.noAuthLayout = noAuthLayout;
    this.paidLinksDisclaimerForWishlist = paidLinksDisclaimerForWishlist;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
    this.toolbarLayout = toolbarLayout;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): no parent is given and nothing is attached.
   */
  @NonNull
  public static ListWithPullToRefreshFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListWithPullToRefreshFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching. Passing true would make inflate return the
    // parent instead of the layout's root, and bind must receive the root. A parent, when given,
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.list_with_pull_to_refresh_fragment, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in order and stops at the first one that is null. For example, if
   * boundary_line is found but compose_view is not, id still holds R.id.compose_view when the
   * block is left, so the exception names compose_view.
   */
  @NonNull
  public static ListWithPullToRefreshFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the id of the view that failed.
      id = R.id.boundary_line;
      View boundaryLine = ViewBindings.findChildViewById(rootView, id);
      if (boundaryLine == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.create_new;
      TextView createNew = ViewBindings.findChildViewById(rootView, id);
      if (createNew == null) {
        break missingId;
      }

      id = R.id.edit_display_name_input;
      EditText editDisplayNameInput = ViewBindings.findChildViewById(rootView, id);
      if (editDisplayNameInput == null) {
        break missingId;
      }

      id = R.id.edit_display_name_title;
      TextView editDisplayNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (editDisplayNameTitle == null) {
        break missingId;
      }

      id = R.id.edit_mode_header;
      TextView editModeHeader = ViewBindings.findChildViewById(rootView, id);
      if (editModeHeader == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Built only after the null check above, so this method never passes null to
      // GlobalSearchToolbarBinding.bind.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.go_to_my_feed_button;
      TextView goToMyFeedButton = ViewBindings.findChildViewById(rootView, id);
      if (goToMyFeedButton == null) {
        break missingId;
      }

      // Not a lookup: the root itself fills this field, so id is left unchanged and no
      // missing-view check applies.
      ConstraintLayout listWithPullToRefreshLayout = (ConstraintLayout) rootView;

      id = R.id.no_auth_layout;
      View noAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAuthLayout == null) {
        break missingId;
      }
      NoAuthTabPageBinding binding_noAuthLayout = NoAuthTabPageBinding.bind(noAuthLayout);

      id = R.id.paid_links_disclaimer_for_wishlist;
      TextView paidLinksDisclaimerForWishlist = ViewBindings.findChildViewById(rootView, id);
      if (paidLinksDisclaimerForWishlist == null) {
        break missingId;
      }

      id = R.id.pull_to_refresh_layout;
      PullRefreshLayout pullToRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshLayout == null) {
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
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.toolbar_layout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.top_separator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The root is passed twice, as rootView and
      // as listWithPullToRefreshLayout.
      return new ListWithPullToRefreshFragmentBinding((ConstraintLayout) rootView, boundaryLine,
          composeView, createNew, editDisplayNameInput, editDisplayNameTitle, editModeHeader,
          binding_globalSearchToolbar, goToMyFeedButton, listWithPullToRefreshLayout,
          binding_noAuthLayout, paidLinksDisclaimerForWishlist, pullToRefreshLayout, recyclerView,
          binding_toolbarInclude, toolbarLayout, topSeparator);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
