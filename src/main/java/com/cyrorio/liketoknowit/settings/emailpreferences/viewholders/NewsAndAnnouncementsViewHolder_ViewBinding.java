/*
 * Binds the title, description and switch views of the news-and-announcements email preference row
 * onto its holder and clears them on unbind; the three ids are the same ones the other switch-row
 * bindings look up.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class NewsAndAnnouncementsViewHolder_ViewBinding implements Unbinder {
    private NewsAndAnnouncementsViewHolder target;

    @UiThread
    public NewsAndAnnouncementsViewHolder_ViewBinding(NewsAndAnnouncementsViewHolder target, View source) {
        this.target = target;

        // Lookups are scoped to source, so ids shared with sibling rows resolve only within this
        // row.
        target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
        target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
        target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        NewsAndAnnouncementsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields so that a repeated unbind is caught by the check above.
        this.target = null;

        target.mTitleField = null;
        target.mDescriptionField = null;
        target.mSwitchView = null;
    }
}
