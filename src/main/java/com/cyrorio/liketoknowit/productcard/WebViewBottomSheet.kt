/*
 * Builds its layout in code from two fragment arguments, a title and an HTML body. newInstance
 * puts them in a Bundle so they survive the fragment being recreated.
 */
package com.cyrorio.liketoknowit.productcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with a title and an HTML text (a size chart or product description).
 */
class WebViewBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16dp converted to pixels by the screen density, e.g. 16 × 2.75 = 44 px at density 2.75;
        // toInt truncates any fraction.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = arguments?.getString(ARG_TITLE).orEmpty()
                textSize = 18f
            })
            addView(WebView(context).apply {
                // Both the base URL and the history URL are null; a missing description loads an
                // empty page rather than failing.
                loadDataWithBaseURL(null, arguments?.getString(ARG_DESCRIPTION).orEmpty(), "text/html", "utf-8", null)
            })
        }
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_DESCRIPTION = "ARG_DESCRIPTION"

        /**
         * Use this instead of the constructor so the arguments are set before the sheet is shown.
         */
        fun newInstance(title: String, description: String): WebViewBottomSheet =
            WebViewBottomSheet().apply { arguments = bundleOf(ARG_TITLE to title, ARG_DESCRIPTION to description) }
    }
}
