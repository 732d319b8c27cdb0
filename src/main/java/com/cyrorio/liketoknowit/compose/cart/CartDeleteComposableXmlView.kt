/*
 * Lets XML layouts host the cart bottom sheet composable, which is rendered from the shared cart
 * data state held in NavStateCache.
 */
package com.cyrorio.liketoknowit.compose.cart

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView

import com.cyrorio.liketoknowit.compose.navigation.NavStateCache

class CartDeleteComposableXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    @Composable
    override fun Content() {
        CartBottomSheetComposable(NavStateCache.cartDataState)
    }

}
