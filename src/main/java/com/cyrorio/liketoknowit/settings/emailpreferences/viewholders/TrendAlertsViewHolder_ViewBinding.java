/*
 * Binds the title, description and switch of the trend-alerts email preference row onto a
 * TrendAlertsViewHolder, then releases them on unbind; construction must come before unbind, which
 * works once.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class TrendAlertsViewHolder_ViewBinding implements Unbinder {
    private TrendAlertsViewHolder target;

    @UiThread
    public TrendAlertsViewHolder_ViewBinding(TrendAlertsViewHolder target, View source) {
        this.target = target;

        // If any of the three ids is missing from the row layout, or bound to another view type,
        // construction fails with an error naming the field.
        target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
        target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
        target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        TrendAlertsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the holder's view fields stay null until a new binding is made.
        target.mTitleField = null;
        target.mDescriptionField = null;
        target.mSwitchView = null;
    }
}
