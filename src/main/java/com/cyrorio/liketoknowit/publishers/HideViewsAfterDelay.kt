/*
 * Suspends for 500 milliseconds, then hides the product card held in the shared ScreenNavigation
 * state; the delay suspends only the calling coroutine.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import kotlinx.coroutines.delay

internal suspend fun hideViewsAfterDelay() {
    delay(500)
    ( ScreenNavigation.productCardXState.value as ProductCardXVM).hideProductCard()
}
