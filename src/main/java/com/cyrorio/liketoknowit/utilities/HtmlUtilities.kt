/*
 * Parses HTML into styled text in legacy mode and treats null as an empty string.
 */
package com.cyrorio.liketoknowit.utilities

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlUtilities {
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
