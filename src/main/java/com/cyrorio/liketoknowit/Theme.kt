/*
 * Pairs colour resource ids with enabled flags and applies them to a view and its label, resolving
 * the colours through a Context at call time. It also relaunches the home screen from the
 * HomeActivity the application holds.
 */
package com.cyrorio.liketoknowit

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.app.RsApplication

/** The look of the app's buttons and pills by state, and the restart of the home screen. */
object Theme {

    /**
     * The colours are resource ids, not colour values, so they must be resolved through
     * ContextCompat before use, as setButton does.
     */
    enum class ButtonState(val backgroundColor: Int, val textColor: Int, val isEnabled: Boolean) {
        /** The main action: red with white text. */
        BRIGHT(R.color.red, R.color.white, true),
        /** The main action while only part of what it needs is given: greyed red. */
        BRIGHT_GRAYED(R.color.grayed_out_red, R.color.white, true),
        ENABLED(R.color.black, R.color.white, true),
        DISABLED(R.color.button_disabled_gray, R.color.white, false),
        /** Looks disabled without a fill (grey text on white) but stays tappable: the product picker's Remove. */
        DISABLED_BARE(R.color.white, R.color.disabled_gray, true),
    }

    /** Colours [background] and [text] for [state], and enables [background] as the state says. */
    fun setButton(state: ButtonState, background: View, text: TextView) {
        val context = background.context
        background.setBackgroundColor(ContextCompat.getColor(context, state.backgroundColor))
        text.setTextColor(ContextCompat.getColor(context, state.textColor))
        // Only the background view is enabled or disabled; the label's own enabled state is left
        // as it was.
        background.isEnabled = state.isEnabled
    }

    /** A selected pill is black with white text, an unselected one light grey with black text. */
    fun setPill(context: Context?, isSelected: Boolean, background: View, text: TextView) {
        // A null context falls back to the background view's own.
        val ctx = context ?: background.context
        background.setBackgroundColor(ContextCompat.getColor(ctx, if (isSelected) R.color.black else R.color.lighter_gray))
        text.setTextColor(ContextCompat.getColor(ctx, if (isSelected) R.color.white else R.color.black))
        // Setting isSelected also lets state-list drawables on the background follow the
        // selection.
        background.isSelected = isSelected
    }

    /** Starts the home screen again, so everything it shows is loaded anew. */
    fun resetHomeActivity() {
        // Nothing happens when no HomeActivity is held; otherwise NEW_TASK with CLEAR_TASK ends
        // the current task and starts a fresh HomeActivity, whose onCreate runs again.
        val home = RsApplication.appBase.homeActivity ?: return
        home.startActivity(
            Intent(home, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
