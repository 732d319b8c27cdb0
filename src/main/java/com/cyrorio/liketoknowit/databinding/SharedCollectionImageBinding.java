/*
 * Binds the R.layout.shared_collection_image layout, a RelativeLayout root, to typed references
 * for four image views, the table that holds them, and two text views. The inflate overloads
 * inflate the layout and pass the root to bind; bind looks up each child by id and either returns
 * a filled instance or throws, naming the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class SharedCollectionImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The four image slots are separate fields numbered 0 to 3; bind requires all four, so an
   * instance never has fewer, even if a caller has fewer images to show.
   */
  @NonNull
  public final RsGlideImageView collectionImage0;

  @NonNull
  public final RsGlideImageView collectionImage1;

  @NonNull
  public final RsGlideImageView collectionImage2;

  @NonNull
  public final RsGlideImageView collectionImage3;

  @NonNull
  public final TableLayout collectionImages;

  @NonNull
  public final TextView collectionName;

  @NonNull
  public final TextView shareBlurb;

  /**
   * Private and called only from bind after every lookup succeeded, which keeps all seven view
   * fields non-null.
   */
  private SharedCollectionImageBinding(@NonNull RelativeLayout rootView,
      @NonNull RsGlideImageView collectionImage0, @NonNull RsGlideImageView collectionImage1,
      @NonNull RsGlideImageView collectionImage2, @NonNull RsGlideImageView collectionImage3,
      @NonNull TableLayout collectionImages, @NonNull TextView collectionName,
      @NonNull TextView shareBlurb) {
    this.rootView = rootView;
    this.collectionImage0 = collectionImage0;
    this.collectionImage1 = collectionImage1;
    this.collectionImage2 = collectionImage2;
    this.collectionImage3 = collectionImage3;
    this.collectionImages = collectionImages;
    this.collectionName = collectionName;
    this.shareBlurb = shareBlurb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedCollectionImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedCollectionImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by inflate itself: the parent only shapes the layout params, and
    // addView below attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.shared_collection_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required id not found, or ClassCastException if
   * the root is not a RelativeLayout.
   */
  @NonNull
  public static SharedCollectionImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it holding the id that failed; checks stop
      // at the first miss.
      id = R.id.collection_image_0;
      RsGlideImageView collectionImage0 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage0 == null) {
        break missingId;
      }

      id = R.id.collection_image_1;
      RsGlideImageView collectionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage1 == null) {
        break missingId;
      }

      id = R.id.collection_image_2;
      RsGlideImageView collectionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage2 == null) {
        break missingId;
      }

      id = R.id.collection_image_3;
      RsGlideImageView collectionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage3 == null) {
        break missingId;
      }

      id = R.id.collection_images;
      TableLayout collectionImages = ViewBindings.findChildViewById(rootView, id);
      if (collectionImages == null) {
        break missingId;
      }

      id = R.id.collection_name;
      TextView collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      id = R.id.share_blurb;
      TextView shareBlurb = ViewBindings.findChildViewById(rootView, id);
      if (shareBlurb == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups, so a missing child is reported before
      // a wrong root type would be.
      return new SharedCollectionImageBinding((RelativeLayout) rootView, collectionImage0,
          collectionImage1, collectionImage2, collectionImage3, collectionImages, collectionName,
          shareBlurb);
    }
    // Turns the failed integer id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
