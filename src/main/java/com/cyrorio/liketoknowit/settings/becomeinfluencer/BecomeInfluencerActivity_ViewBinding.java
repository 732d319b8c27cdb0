/*
 * Binds the join-team button of a BecomeInfluencerActivity on top of the base activity bindings,
 * and releases it on unbind, its own field first and the parent's last.
 */
package com.cyrorio.liketoknowit.settings.becomeinfluencer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;

public class BecomeInfluencerActivity_ViewBinding extends BaseActivity_ViewBinding {

  private BecomeInfluencerActivity target;

  @UiThread
  public BecomeInfluencerActivity_ViewBinding(BecomeInfluencerActivity target) {
    // Uses the activity window's decor view as the root, so the search covers the whole window and
    // the content must already be set or the required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BecomeInfluencerActivity_ViewBinding(BecomeInfluencerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mJoinTeamButton = Utils.findRequiredViewAsType(source, R.id.join_team_button, "field 'mJoinTeamButton'", Button.class);
  }

  @Override
  public void unbind() {
    BecomeInfluencerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJoinTeamButton = null;

    super.unbind();
  }
}
