/*
 * Fills nine LtkViewHolder fields with the views found by id under the holder's item view: the
 * post hero image, publisher view, like-type text, shop, like, share and heart icons, avatar and
 * username. Each lookup also checks the view's type, so a layout id that points at a different
 * widget class fails at bind time rather than on later use. unbind nulls the same fields and can
 * be called only once.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publishers.PublisherView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class LtkViewHolder_ViewBinding implements Unbinder {
  private LtkViewHolder target;

  @UiThread
  public LtkViewHolder_ViewBinding(LtkViewHolder target, View source) {
    this.target = target;

    // The hero image slot is itself a HeroImageView, which has its own binding for its inner
    // views.
    target.mPostHeroImageView = Utils.findRequiredViewAsType(source, R.id.post_hero_image_view, "field 'mPostHeroImageView'", HeroImageView.class);
    target.mPublisherView = Utils.findRequiredViewAsType(source, R.id.publisher_view, "field 'mPublisherView'", PublisherView.class);
    target.mLikeTypeField = Utils.findRequiredViewAsType(source, R.id.like_type_field, "field 'mLikeTypeField'", TextView.class);
    target.mShopView = Utils.findRequiredViewAsType(source, R.id.shop_view, "field 'mShopView'", ImageView.class);
    target.mLikeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'mLikeView'", ImageView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ImageView.class);
    target.mHeartView = Utils.findRequiredViewAsType(source, R.id.heart_view, "field 'mHeartView'", ImageView.class);
    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mProfileImageView'", RsGlideImageView.class);
    target.mProfileUsernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mProfileUsernameField'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    LtkViewHolder target = this.target;
    // target is nulled before the fields are cleared, so any repeat call trips this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPostHeroImageView = null;
    target.mPublisherView = null;
    target.mLikeTypeField = null;
    target.mShopView = null;
    target.mLikeView = null;
    target.mShareView = null;
    target.mHeartView = null;
    target.mProfileImageView = null;
    target.mProfileUsernameField = null;
  }
}
