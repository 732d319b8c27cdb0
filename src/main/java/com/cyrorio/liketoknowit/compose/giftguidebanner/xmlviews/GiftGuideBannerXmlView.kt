/*
 * Wraps the gift guide banner composable in an AbstractComposeView so XML layouts can host it. One
 * GiftGuideBannerVM is created with the view; bind copies a caller's model into it field by field,
 * and Content hands it to GiftGuideBannerComposable through a lambda, then calls xmlViewSideEffect
 * after each composition.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner.xmlviews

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
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class GiftGuideBannerXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr),
    IXmlComposeView<GiftGuideBannerVM> {

    /**
     * Starts with the resource title and showGiftGuide already true, so both are set before any
     * bind call.
     */
    override var xmlViewState: GiftGuideBannerVM = GiftGuideBannerVM(
        title = mutableStateOf(context.getString(R.string.shop_my_gift_guides)),
        showGiftGuide = MutableStateFlow(true)
    )
    override val xmlViewSideEffect: () -> Unit = {}

    /**
     * Copies values in place rather than swapping the model, so the holders the composable reads
     * stay the same objects; bind itself never replaces the VM instance.
     */
    fun bind(state: GiftGuideBannerVM) {
        xmlViewState.apply {
            this.title.value = state.title.value
            this.subtitle.value = state.subtitle.value
            this.heroImage.value = state.heroImage.value
            this.waitForHeroImage.value = state.waitForHeroImage.value
            this.showGiftGuide.value = state.showGiftGuide.value
            this.isShortVersion.value = state.isShortVersion.value
            this.imageSide = state.imageSide
            this.onClick = state.onClick
        }
    }

    @Composable
    override fun Content() {
        Timber.d("composition: ProfileXmlView for ${xmlViewState.title}")
        GiftGuideBannerComposable { xmlViewState }
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
