/*
 * Binds the profile views of a publisher view to its fields and clears them on unbind. Either
 * constructor looks up every view before returning, and unbind may run only once.
 */
package com.cyrorio.liketoknowit.publishers;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.FollowButton;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PublisherView_ViewBinding implements Unbinder {
  private PublisherView target;

  @UiThread
  public PublisherView_ViewBinding(PublisherView target) {
    // The view serves as its own source, so lookups search the publisher view's own children,
    // which must already be inflated.
    this(target, target);
  }

  @UiThread
  public PublisherView_ViewBinding(PublisherView target, View source) {
    this.target = target;

    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mProfileImageView'", RsGlideImageView.class);
    target.mProfileUsernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mProfileUsernameField'", AppCompatTextView.class);
    target.mBlogNameField = Utils.findRequiredViewAsType(source, R.id.blog_name_field, "field 'mBlogNameField'", TextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, 2131361957, "field 'mFollowButton'", FollowButton.class);
  }

  @Override
  public void unbind() {
    PublisherView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields means a second unbind throws rather than
    // repeating the work.
    this.target = null;

    target.mProfileImageView = null;
    target.mProfileUsernameField = null;
    target.mBlogNameField = null;
    target.mFollowButton = null;
  }
}
