/*
 * Binds the creator_shops_fragment layout: a LinearLayout root with a global search toolbar
 * included as its own sub-layout and a CreatorShopsXmlView. bind finds each child by id, wraps the
 * toolbar in its own GlobalSearchToolbarBinding, and builds the instance. A missing child raises
 * NullPointerException naming its id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.creatorshops.xmlviews.CreatorShopsXmlView;

public final class CreatorShopsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a nested binding rather than a raw view, so the toolbar's inner views are reached
   * through it.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final CreatorShopsXmlView lytCreatorShop;

  private CreatorShopsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull CreatorShopsXmlView lytCreatorShop) {
    this.rootView = rootView;
    this.globalSearchToolbar = globalSearchToolbar;
    this.lytCreatorShop = lytCreatorShop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorShopsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorShopsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.creator_shops_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorShopsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Runs before lyt_creator_shop is checked, so anything this nested bind throws surfaces
      // ahead of a missing lytCreatorShop. id is not updated here, so it still names
      // global_search_toolbar.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.lyt_creator_shop;
      CreatorShopsXmlView lytCreatorShop = ViewBindings.findChildViewById(rootView, id);
      if (lytCreatorShop == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type raises ClassCastException.
      return new CreatorShopsFragmentBinding((LinearLayout) rootView, binding_globalSearchToolbar,
          lytCreatorShop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
