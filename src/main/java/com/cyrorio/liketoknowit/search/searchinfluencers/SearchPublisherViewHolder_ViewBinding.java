/*
 * Binds the views of one publisher search-result row onto a SearchPublisherViewHolder and later
 * detaches them. The constructor must run first and resolves each view under the row's root view;
 * unbind then nulls the same five fields and works only once.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.FollowButton;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class SearchPublisherViewHolder_ViewBinding implements Unbinder {
  private SearchPublisherViewHolder target;

  @UiThread
  public SearchPublisherViewHolder_ViewBinding(SearchPublisherViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view found is not of the given
    // type; the quoted field name is used only in that error message.
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", FollowButton.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mAvatarView'", RsGlideImageView.class);
    target.mUsernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mUsernameField'", TextView.class);
    target.mBlogNameField = Utils.findRequiredViewAsType(source, R.id.blog_name_field, "field 'mBlogNameField'", TextView.class);
    target.mRemoveItem = Utils.findRequiredViewAsType(source, R.id.remove_item, "field 'mRemoveItem'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchPublisherViewHolder target = this.target;
    // Clearing target before touching the fields makes a second unbind fail here instead of
    // quietly repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFollowButton = null;
    target.mAvatarView = null;
    target.mUsernameField = null;
    target.mBlogNameField = null;
    target.mRemoveItem = null;
  }
}
