/*
 * Extends the base fragment bindings with this fragment's publisher profile views, plus a share
 * icon loaded from resources. The constructor binds the base fields first, then its own. Unbind
 * clears its own view fields before handing over to the base, and throws if they were already
 * cleared.
 */
package com.cyrorio.liketoknowit.publishers;

import android.support.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.LtksFragment_ViewBinding;
import com.cyrorio.liketoknowit.widgets.FollowButton;

public final class PublisherViewerFragment_ViewBinding extends LtksFragment_ViewBinding {
  private PublisherViewerFragment target;

  @UiThread
  public PublisherViewerFragment_ViewBinding(PublisherViewerFragment target, View source) {
    super(target, source);

    this.target = target;

    // A missing id or a view of another class makes these lookups throw IllegalStateException with
    // the quoted field text, so the fragment's layout must contain all seven views.
    target.mPublisherImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'mPublisherImageView'", ImageView.class);
    target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.background_image_view, "field 'mBackgroundImageView'", ImageView.class);
    target.mUsernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mUsernameField'", TextView.class);
    target.mBlogNameField = Utils.findRequiredViewAsType(source, R.id.blog_name_field, "field 'mBlogNameField'", TextView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, 2131362232, "field 'mTitleTextView'", TextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, 2131361957, "field 'mFollowButton'", FollowButton.class);

    // The drawable is resolved with the source view's context, so it follows that context's theme
    // and resources.
    target.mShareDrawable = ContextCompat.getDrawable(source.getContext(), R.drawable.ic_share_vector);
  }

  @Override
  public void unbind() {
    PublisherViewerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPublisherImageView = null;
    target.mBackgroundImageView = null;
    target.mUsernameField = null;
    target.mBlogNameField = null;
    target.mAppBarLayout = null;
    target.mTitleTextView = null;
    target.mFollowButton = null;

    // Base fields are cleared last, mirroring the constructor, which bound them first.
    super.unbind();
  }
}
