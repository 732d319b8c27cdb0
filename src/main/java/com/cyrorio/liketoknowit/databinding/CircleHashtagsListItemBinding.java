/*
 * Binds a hashtag list item with a large and a small variant under a ConstraintLayout root. Each
 * variant is a LinearLayoutCompat row with its own RsGlideImageView icon and AppCompatTextView
 * title. inflate builds the tree and passes its root to bind, which looks up the six children by
 * id and throws, naming the first one missing. The root is also exposed as hashtagLayout, so two
 * fields of the binding point at one view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class CircleHashtagsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; bind sets it from the root instead of finding it by id.
   */
  @NonNull
  public final ConstraintLayout hashtagLayout;

  @NonNull
  public final RsGlideImageView iconViewLarge;

  @NonNull
  public final RsGlideImageView iconViewSmall;

  /**
   * The large and small layouts are both required, so a layout with only one variant fails to
   * bind.
   */
  @NonNull
  public final LinearLayoutCompat largeHashtagLayout;

  @NonNull
  public final LinearLayoutCompat smallHashtagLayout;

  @NonNull
  public final AppCompatTextView titleFieldLarge;

  @NonNull
  public final AppCompatTextView titleFieldSmall;

  private CircleHashtagsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hashtagLayout, @NonNull RsGlideImageView iconViewLarge,
      @NonNull RsGlideImageView iconViewSmall, @NonNull LinearLayoutCompat largeHashtagLayout,
      @NonNull LinearLayoutCompat smallHashtagLayout, @NonNull AppCompatTextView titleFieldLarge,
      @NonNull AppCompatTextView titleFieldSmall) {
    this.rootView = rootView;
    this.hashtagLayout = hashtagLayout;
    this.iconViewLarge = iconViewLarge;
    this.iconViewSmall = iconViewSmall;
    this.largeHashtagLayout = largeHashtagLayout;
    this.smallHashtagLayout = smallHashtagLayout;
    this.titleFieldLarge = titleFieldLarge;
    this.titleFieldSmall = titleFieldSmall;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircleHashtagsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircleHashtagsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the item's own root. If attachToParent is true, the view
    // is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.circle_hashtags_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircleHashtagsListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is not looked up, so it has no null check. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout hashtagLayout = (ConstraintLayout) rootView;

      // From here each child is found below the root, and the first one missing ends the block
      // with id naming it.
      id = R.id.icon_view_large;
      RsGlideImageView iconViewLarge = ViewBindings.findChildViewById(rootView, id);
      if (iconViewLarge == null) {
        break missingId;
      }

      id = R.id.icon_view_small;
      RsGlideImageView iconViewSmall = ViewBindings.findChildViewById(rootView, id);
      if (iconViewSmall == null) {
        break missingId;
      }

      id = R.id.large_hashtag_layout;
      LinearLayoutCompat largeHashtagLayout = ViewBindings.findChildViewById(rootView, id);
      if (largeHashtagLayout == null) {
        break missingId;
      }

      id = R.id.small_hashtag_layout;
      LinearLayoutCompat smallHashtagLayout = ViewBindings.findChildViewById(rootView, id);
      if (smallHashtagLayout == null) {
        break missingId;
      }

      id = R.id.title_field_large;
      AppCompatTextView titleFieldLarge = ViewBindings.findChildViewById(rootView, id);
      if (titleFieldLarge == null) {
        break missingId;
      }

      id = R.id.title_field_small;
      AppCompatTextView titleFieldSmall = ViewBindings.findChildViewById(rootView, id);
      if (titleFieldSmall == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field, giving the same reference as
      // hashtagLayout.
      return new CircleHashtagsListItemBinding((ConstraintLayout) rootView, hashtagLayout,
          iconViewLarge, iconViewSmall, largeHashtagLayout, smallHashtagLayout, titleFieldLarge,
          titleFieldSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
