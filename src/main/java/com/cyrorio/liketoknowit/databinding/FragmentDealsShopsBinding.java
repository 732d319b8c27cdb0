/*
 * Binds the fragment_deals_shops layout: a LinearLayout root containing a ComposeView and an
 * included global search toolbar. bind resolves the ComposeView, then finds the toolbar's root
 * view and wraps it in its own GlobalSearchToolbarBinding. Callers reach the toolbar's children
 * through that nested binding rather than through a raw view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FragmentDealsShopsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView composeView;

  /**
   * A nested binding, not a view. It is built from the view found under
   * R.id.global_search_toolbar.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  private FragmentDealsShopsBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView composeView, @NonNull GlobalSearchToolbarBinding globalSearchToolbar) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.globalSearchToolbar = globalSearchToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDealsShopsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDealsShopsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the root unattached. It is added to parent only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_deals_shops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDealsShopsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      // Looked up as a plain View because only its id is checked here. Anything required inside it
      // is checked by GlobalSearchToolbarBinding.bind, and failures there do not go through this
      // block's error message.
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      return new FragmentDealsShopsBinding((LinearLayout) rootView, composeView,
          binding_globalSearchToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
