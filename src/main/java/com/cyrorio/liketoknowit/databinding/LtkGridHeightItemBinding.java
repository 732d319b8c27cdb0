/*
 * Binds the ltk_grid_height_item layout, whose root is a PercentFrameLayout, to fields for one
 * RsGlideImageView, two ImageViews and two TextViews. Callers either inflate the layout or call
 * bind on a view inflated elsewhere, and both paths end in bind, which resolves the five children
 * by id. If an id cannot be found, binding ends with a NullPointerException carrying that id's
 * resource name, so a returned binding holds all five views.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class LtkGridHeightItemBinding implements ViewBinding {
  @NonNull
  private final PercentFrameLayout rootView;

  @NonNull
  public final RsGlideImageView heroImageView;

  @NonNull
  public final ImageView likeTypeView;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final TextView saleNameNew;

  @NonNull
  public final ImageView videoPlayIcon;

  private LtkGridHeightItemBinding(@NonNull PercentFrameLayout rootView,
      @NonNull RsGlideImageView heroImageView, @NonNull ImageView likeTypeView,
      @NonNull TextView saleName, @NonNull TextView saleNameNew, @NonNull ImageView videoPlayIcon) {
    this.rootView = rootView;
    this.heroImageView = heroImageView;
    this.likeTypeView = likeTypeView;
    this.saleName = saleName;
    this.saleNameNew = saleNameNew;
    this.videoPlayIcon = videoPlayIcon;
  }

  @Override
  @NonNull
  public PercentFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkGridHeightItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkGridHeightItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply the root's layout params while
    // inflate still returns the root itself.
    View root = inflater.inflate(R.layout.ltk_grid_height_item, parent, false);
    // Requires a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LtkGridHeightItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // Lookups run in the order shown. If sale_name and video_play_icon are both absent, id is
      // R.id.sale_name at the break, so sale_name is the name reported.
      id = R.id.hero_image_view;
      RsGlideImageView heroImageView = ViewBindings.findChildViewById(rootView, id);
      if (heroImageView == null) {
        break missingId;
      }

      id = R.id.like_type_view;
      ImageView likeTypeView = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeView == null) {
        break missingId;
      }

      id = R.id.sale_name;
      TextView saleName = ViewBindings.findChildViewById(rootView, id);
      if (saleName == null) {
        break missingId;
      }

      id = R.id.sale_name_new;
      TextView saleNameNew = ViewBindings.findChildViewById(rootView, id);
      if (saleNameNew == null) {
        break missingId;
      }

      id = R.id.video_play_icon;
      ImageView videoPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayIcon == null) {
        break missingId;
      }

      // The root is cast to PercentFrameLayout; a root of any other type throws ClassCastException
      // here.
      return new LtkGridHeightItemBinding((PercentFrameLayout) rootView, heroImageView, likeTypeView,
          saleName, saleNameNew, videoPlayIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
