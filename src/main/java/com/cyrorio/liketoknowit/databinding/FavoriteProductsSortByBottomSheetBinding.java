/*
 * Holds direct references to the views of the favorites sort-by bottom sheet: a ConstraintLayout
 * root with cancel and drag-handle images, a toolbar, a title, a sort button and four sort-option
 * text views. The inflate overloads build the view tree from
 * R.layout.favorite_products_sort_by_bottom_sheet and hand its root to bind. bind looks up each
 * child by ID and either returns a fully populated instance or throws. Every field is final and is
 * filled only through bind, so a returned binding holds no null view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FavoriteProductsSortByBottomSheetBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the given view to ConstraintLayout only after all nine
   * child lookups succeed, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView sortButton;

  @NonNull
  public final TextView sortByMostRelevantLayout;

  @NonNull
  public final TextView sortByNewestFirstLayout;

  @NonNull
  public final TextView sortBySaleFirstLayout;

  @NonNull
  public final TextView sortBySaleFirstLayoutDesc;

  @NonNull
  public final TextView sortByTitle;

  @NonNull
  public final ConstraintLayout toolbar;

  private FavoriteProductsSortByBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancel, @NonNull ImageView dragHandle, @NonNull TextView sortButton,
      @NonNull TextView sortByMostRelevantLayout, @NonNull TextView sortByNewestFirstLayout,
      @NonNull TextView sortBySaleFirstLayout, @NonNull TextView sortBySaleFirstLayoutDesc,
      @NonNull TextView sortByTitle, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.dragHandle = dragHandle;
    this.sortButton = sortButton;
    this.sortByMostRelevantLayout = sortByMostRelevantLayout;
    this.sortByNewestFirstLayout = sortByNewestFirstLayout;
    this.sortBySaleFirstLayout = sortBySaleFirstLayout;
    this.sortBySaleFirstLayoutDesc = sortBySaleFirstLayoutDesc;
    this.sortByTitle = sortByTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the result is detached and the caller must add getRoot() to
   * a container itself.
   */
  @NonNull
  public static FavoriteProductsSortByBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteProductsSortByBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for it, while false keeps it from
    // attaching. An attached inflate would return parent instead of the sheet root, and bind would
    // then search the wrong tree.
    View root = inflater.inflate(R.layout.favorite_products_sort_by_bottom_sheet, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteProductsSortByBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first view not found. Lookups run in this fixed order and stop at the first miss.
    missingId: {
      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.sort_button;
      TextView sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.sort_by_most_relevant_layout;
      TextView sortByMostRelevantLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByMostRelevantLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_newest_first_layout;
      TextView sortByNewestFirstLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByNewestFirstLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_sale_first_layout;
      TextView sortBySaleFirstLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortBySaleFirstLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_sale_first_layout_desc;
      TextView sortBySaleFirstLayoutDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortBySaleFirstLayoutDesc == null) {
        break missingId;
      }

      id = R.id.sort_by_title;
      TextView sortByTitle = ViewBindings.findChildViewById(rootView, id);
      if (sortByTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nine lookups (cancel through toolbar) succeeded. The root cast
      // throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FavoriteProductsSortByBottomSheetBinding((ConstraintLayout) rootView, cancel,
          dragHandle, sortButton, sortByMostRelevantLayout, sortByNewestFirstLayout,
          sortBySaleFirstLayout, sortBySaleFirstLayoutDesc, sortByTitle, toolbar);
    }
    // Example: if cancel and drag_handle are found but sort_button is not, id still holds
    // R.id.sort_button here. The message then ends with that ID's full resource name from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
