/*
 * Shows the become-creator call-to-action composable as a row view holder; whatever item is bound,
 * binding only sets that composable as the ComposeView's content.
 */
package com.cyrorio.liketoknowit.menutab.host

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.compose.consumergrowth.BecomeCreatorComposableCTA

class BecomeCreatorCtaViewHolder(val composeView: ComposeView) :
    AbstractViewHolder<Any?>(composeView) {

    init {
        // Destroy the composition when the lifecycle this ComposeView is attached to is destroyed
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    fun bind() {
        composeView.setContent {
            BecomeCreatorComposableCTA()
        }
    }

    /**
     * Ignores item and context, so each bind just replaces the content with the same composable.
     */
    override fun bind(item: Any?, context: Context) {
        bind()
    }
}
