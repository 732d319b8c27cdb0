/*
 * Hosts the retailer deals composable inside an XML layout. The host must assign xmlViewState
 * before composition, since Content reads it and reading an unset lateinit throws.
 */
package com.cyrorio.liketoknowit.compose.deals

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView

class DealShopsRetailerXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): AbstractComposeView(context, attrs, defStyle), IXmlComposeView<DealDataVM> {

    override lateinit var xmlViewState: DealDataVM
    override val xmlViewSideEffect: () -> Unit = {}

    @Composable
    override fun Content() {
        DealShopsRetailerComposable(xmlViewState)

        // SideEffect runs the hook after every successful recomposition; the default hook does
        // nothing.
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
