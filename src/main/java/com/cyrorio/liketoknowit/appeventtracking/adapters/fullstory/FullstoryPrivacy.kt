/*
 * Wraps Fullstory privacy calls. The Compose helpers chain fsMask or fsExclude onto the receiving
 * Modifier, and classic views are passed to FS.mask or FS.exclude. Email and PII masking use the
 * same mask call.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

import android.view.View
import androidx.compose.ui.Modifier
import com.fullstory.FS
import com.fullstory.compose.fsExclude
import com.fullstory.compose.fsMask

/**
 * Masking and exclusion helpers for Compose modifiers and classic views.
 */
object FullstoryPrivacy {
    fun Modifier.fsMaskEmail(): Modifier = this.fsMask()

    fun Modifier.fsMaskPii(): Modifier = this.fsMask()

    fun Modifier.fsExcludeOtp(): Modifier = this.fsExclude()

    fun maskClassicView(view: View) {
        FS.mask(view)
    }

    fun excludeClassicView(view: View) {
        FS.exclude(view)
    }
}
