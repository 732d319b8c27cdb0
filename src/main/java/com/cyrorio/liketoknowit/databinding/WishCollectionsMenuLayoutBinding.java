/*
 * Wraps the wish_collections_menu_layout resource. The root is a LinearLayout holding three
 * LinearLayoutCompat rows and three TextViews, each kept as a final field. Both inflate overloads
 * end in bind. bind looks up every child id in a fixed order and builds the instance only when all
 * six are found. Otherwise it throws a NullPointerException naming the first missing resource.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WishCollectionsMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutCompat cancel;

  @NonNull
  public final LinearLayoutCompat deleteCollectionsButton;

  @NonNull
  public final TextView deleteCollectionsText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayoutCompat newCollectionButton;

  @NonNull
  public final TextView newCollectionText;

  private WishCollectionsMenuLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayoutCompat cancel, @NonNull LinearLayoutCompat deleteCollectionsButton,
      @NonNull TextView deleteCollectionsText, @NonNull TextView descriptionText,
      @NonNull LinearLayoutCompat newCollectionButton, @NonNull TextView newCollectionText) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.deleteCollectionsButton = deleteCollectionsButton;
    this.deleteCollectionsText = deleteCollectionsText;
    this.descriptionText = descriptionText;
    this.newCollectionButton = newCollectionButton;
    this.newCollectionText = newCollectionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WishCollectionsMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent, and attachToParent
    // has to stay false because there is no parent to add to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WishCollectionsMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the explicit addView below is the only place the root joins the
    // parent. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.wish_collections_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WishCollectionsMenuLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the resource
    // id whose lookup failed, which the message below turns into a name.
    int id;
    missingId: {
      id = R.id.cancel;
      // findChildViewById searches the descendants of rootView. A null result breaks out at once,
      // so the later ids are never looked up.
      LinearLayoutCompat cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.delete_collections_button;
      LinearLayoutCompat deleteCollectionsButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteCollectionsButton == null) {
        break missingId;
      }

      id = R.id.delete_collections_text;
      TextView deleteCollectionsText = ViewBindings.findChildViewById(rootView, id);
      if (deleteCollectionsText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.new_collection_button;
      LinearLayoutCompat newCollectionButton = ViewBindings.findChildViewById(rootView, id);
      if (newCollectionButton == null) {
        break missingId;
      }

      id = R.id.new_collection_text;
      TextView newCollectionText = ViewBindings.findChildViewById(rootView, id);
      if (newCollectionText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Binding a view of another type throws
      // ClassCastException, but only after all six lookups have succeeded.
      return new WishCollectionsMenuLayoutBinding((LinearLayout) rootView, cancel,
          deleteCollectionsButton, deleteCollectionsText, descriptionText, newCollectionButton,
          newCollectionText);
    }
    // This line is reached only through a break. getResourceName turns the failed id, for example
    // R.id.cancel, into its full package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
