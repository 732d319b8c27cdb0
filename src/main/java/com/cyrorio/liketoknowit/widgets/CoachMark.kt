/*
 * Shows one-time hints as Balloon tooltips below an anchor view. get records anchor, alignment and
 * step, builds the balloon and returns itself, or returns null when SharedPreferences already
 * holds a true flag under the hint's id. show must follow a successful get to display anything.
 * The flag is written only when the balloon is dismissed, so a hint built but never dismissed
 * comes back next time.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.view.View
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon

/** Which side of its view a coach mark shows on. */
enum class Alignment {
    BOTTOM,
}

/**
 * A one-time hint in a balloon next to a view. Each id is shown once: once dismissed it is
 * remembered, and [get] returns null for it from then on.
 */
class CoachMark {
    private var balloon: Balloon? = null
    private var anchor: View? = null
    private var alignment: Alignment = Alignment.BOTTOM

    /** The step of this coach mark in a sequence of them. */
    var position: Int = 0
        private set

    /**
     * Prepares the hint [description] (under [header], if any) for [view]; null when the hint
     * with this id was already shown. A tap on it runs [customClickAction] and dismisses it;
     * every dismissal runs [popUpOnDismissListener].
     */
    fun get(
        view: View,
        header: String?,
        description: String,
        id: String,
        position: Int,
        baseFragment: Fragment,
        alignment: Alignment,
        arrowOrientation: ArrowOrientation,
        popUpOnDismissListener: () -> Unit,
        customClickAction: (View) -> Unit,
    ): CoachMark? {
        val preferences = view.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // A skipped hint leaves this instance's earlier anchor, balloon and step as they were.
        if (preferences.getBoolean(id, false)) return null
        this.anchor = view
        this.alignment = alignment
        this.position = position
        // A null or blank header leaves the description alone; otherwise header and description
        // sit on two lines.
        val text = if (header.isNullOrBlank()) description else "$header\n$description"
        balloon = Balloon.Builder(view.context)
            .setText(text)
            .setTextColor(RunwayColors.baseWhite.toArgb())
            .setBackgroundColor(TextColors.stronger.toArgb())
            .setArrowOrientation(arrowOrientation)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setPadding(12)
            .setLifecycleOwner(baseFragment.viewLifecycleOwner)
            .build()
            .also { shown ->
                shown.setOnBalloonClickListener { clicked ->
                    customClickAction(clicked)
                    // Dismissing here also fires the dismiss listener, so a tap marks the hint as
                    // seen.
                    shown.dismiss()
                }
                shown.setOnBalloonDismissListener {
                    // Stored on every dismissal, whatever caused it.
                    preferences.edit { putBoolean(id, true) }
                    popUpOnDismissListener()
                }
            }
        return this
    }

    fun show() {
        // Before get, or when get returned null on a fresh instance, there is no anchor and
        // nothing shows.
        val view = anchor ?: return
        when (alignment) {
            Alignment.BOTTOM -> balloon?.showAlignBottom(view)
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "coach_marks"
    }
}
