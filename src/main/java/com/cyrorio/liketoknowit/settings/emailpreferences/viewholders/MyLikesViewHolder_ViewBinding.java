/*
 * Binds the title, description and switch of the my-likes email preference row onto its
 * MyLikesViewHolder, and nulls them again on unbind.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class MyLikesViewHolder_ViewBinding implements Unbinder {
    private MyLikesViewHolder target;

    @UiThread
    public MyLikesViewHolder_ViewBinding(MyLikesViewHolder target, View source) {
        this.target = target;

        target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
        target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
        // The switch must be a SwitchCompat; a plain platform Switch under this id makes the
        // lookup throw.
        target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        MyLikesViewHolder target = this.target;
        // A second unbind throws here, because target is cleared on the first call before any
        // field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleField = null;
        target.mDescriptionField = null;
        target.mSwitchView = null;
    }
}
