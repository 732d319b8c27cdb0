/*
 * Navigation key for the global search screen that carries its arguments, deeplink flag, an
 * optional view model and an optional ready callback, and composes the screen by handing itself to
 * GlobalSearchComposeNavContent.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel

/**
 * As a data class, equals and hashCode compare all four constructor properties, including the view
 * model and callback.
 */
data class GlobalSearchComposeNavKey(
    override val arguments: Bundle?,
    override val entryIsDeeplink: Boolean,
    val boundGlobalSearchViewModel: GlobalSearchViewModel?,
    override val runWhenScreenReady: ((GlobalSearchScreenHost) -> Unit)? = null
) : FragmentLtkNavKey("GlobalSearchComposeNavKey"), LtkScreenNavKey, FragmentLtkNavComposer {

    @Composable
    override fun Compose() {
        // Passes the whole key so the content can read every property from one object.
        GlobalSearchComposeNavContent(key = this)
    }
}
