/*
 * Binds the holder's eight view fields and its icon size from the inflated row, and nulls the view
 * fields on unbind. Any missing or wrongly typed view makes the constructor throw, and the field
 * name string appears only in that error message. The views must be bound before the holder's bind
 * methods run, since those methods use every field without null checks.
 */
package com.cyrorio.liketoknowit.ltkviewer;

import android.content.Context;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.ExpandableTextView;
import com.cyrorio.liketoknowit.widgets.FollowButton;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class LtkInformationViewHolder_ViewBinding implements Unbinder {
  private LtkInformationViewHolder target;

  @UiThread
  public LtkInformationViewHolder_ViewBinding(final LtkInformationViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mCaptionField = Utils.findRequiredViewAsType(source, R.id.caption_field, "field 'mCaptionField'", ExpandableTextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", FollowButton.class);
    // findRequiredView does no type check here, since mLikeButton is declared as a plain View.
    view = Utils.findRequiredView(source, R.id.like_button, "field 'mLikeButton'");
    target.mLikeButton = view;
    target.mLikeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'mLikeView'", ImageView.class);
    // The share button is also a plain View, so it skips the typed lookup as well.
    target.mShareButton = Utils.findRequiredView(source, R.id.share_button, "field 'mShareButton'");
    target.mLikeTypeField = Utils.findRequiredViewAsType(source, R.id.like_type_field, "field 'mLikeTypeField'", TextView.class);
    target.mPublisherImageView = Utils.findRequiredViewAsType(source, R.id.publisher_image_view, "field 'mPublisherImageView'", RsGlideImageView.class);
    target.mPublisherUsernameField = Utils.findRequiredViewAsType(source, R.id.publisher_username_field, "field 'mPublisherUsernameField'", TextView.class);

    // Resolves the dimension through the row view's context. getDimensionPixelSize converts it to
    // a whole number of pixels.
    Context context = source.getContext();
    target.mInstagramIconSize = context.getResources().getDimensionPixelSize(R.dimen.ic_instagram_size);
  }

  @Override
  public void unbind() {
    LtkInformationViewHolder target = this.target;
    // unbind works once; the second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view references are nulled; the primitive mInstagramIconSize keeps its value.
    target.mCaptionField = null;
    target.mFollowButton = null;
    target.mLikeButton = null;
    target.mLikeView = null;
    target.mShareButton = null;
    target.mLikeTypeField = null;
    target.mPublisherImageView = null;
    target.mPublisherUsernameField = null;
  }
}
