/*
 * Embeds DiscoverCreatorComposable in a classic View hierarchy. It renders that composable from
 * xmlViewState and runs xmlViewSideEffect after every successful composition; the side effect is
 * empty here.
 */
package com.cyrorio.liketoknowit.compose.matchmaking.xmlviews

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.matchmaking.DiscoverCreatorComposable
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM

class DiscoverCreatorXmlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle), IXmlComposeView<DiscoverCreatorDataVM> {
    /**
     * This is a plain property, so Compose does not observe a reassignment of it by itself.
     */
    override var xmlViewState: DiscoverCreatorDataVM =
        DiscoverCreatorDataVM()
    override val xmlViewSideEffect: () -> Unit = {
    }

    @Composable
    override fun Content() {
        DiscoverCreatorComposable(xmlViewState)
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
