/*
 * Renders VideoConfirmationBottomSheetComposable from xmlViewState inside a classic view
 * hierarchy, so the sheet's XML layout can place it like any other view. Whoever fills the sheet
 * sets xmlViewState before the view composes. After each successful composition the
 * xmlViewSideEffect hook runs.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.xmlviews

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.VideoConfirmationBottomSheetComposable
import com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.VideoConfirmationBottomSheetVM

/**
 * Hosts the video confirmation sheet's composable in the sheet's XML layout; its state is the
 * view model the sheet fills from its arguments.
 */
class VideoConfirmationBottomSheetXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle), IXmlComposeView<VideoConfirmationBottomSheetVM> {

    override var xmlViewState: VideoConfirmationBottomSheetVM = VideoConfirmationBottomSheetVM()
    override val xmlViewSideEffect: () -> Unit = {}

    @Composable
    override fun Content() {
        VideoConfirmationBottomSheetComposable(xmlViewState)
        // SideEffect runs after every successful recomposition, so the hook must be cheap and safe
        // to repeat; here it does nothing.
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
