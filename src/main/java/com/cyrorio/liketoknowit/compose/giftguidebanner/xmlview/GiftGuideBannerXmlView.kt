/*
 * Hosts the gift guide banner Compose UI inside a classic Android view hierarchy. The view keeps
 * one GiftGuideBannerVM, seeded with a title from string resources. Content passes that model to
 * GiftGuideBannerComposable through a lambda, and bind updates it in place.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner.xmlview

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguidebanner.GiftGuideBannerComposable
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import timber.log.Timber

class GiftGuideBannerXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr),
    IXmlComposeView<GiftGuideBannerVM> {

    override var xmlViewState: GiftGuideBannerVM = GiftGuideBannerVM(
        title = mutableStateOf(context.getString(R.string.shop_my_gift_guides))
    )
    override val xmlViewSideEffect: () -> Unit = {}

    /**
     * Writes each incoming value into the existing holders rather than replacing xmlViewState, so
     * the composable keeps reading the same objects; imageSide and onClick are plain property
     * assignments, not .value writes.
     */
    fun bind(state: GiftGuideBannerVM) {
        xmlViewState.apply {
            this.heroImage.value = state.heroImage.value
            this.imageSide = state.imageSide
            this.subtitle.value = state.subtitle.value
            this.title.value = state.title.value
            this.onClick = state.onClick
            this.isShortVersion.value = state.isShortVersion.value
            this.showGiftGuide.value = state.showGiftGuide.value
            this.waitForHeroImage.value = state.waitForHeroImage.value
        }
    }

    @Composable
    override fun Content() {
        Timber.d("composition: ProfileXmlView for ${xmlViewState.title}")
        GiftGuideBannerComposable { xmlViewState }
        // SideEffect runs after each successful composition; here the hook is the empty lambda
        // above.
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
