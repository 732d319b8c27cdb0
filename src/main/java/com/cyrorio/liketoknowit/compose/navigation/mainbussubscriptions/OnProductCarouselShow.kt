/*
 * Replaces any product card carousel on screen with the one described by the incoming event.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent

object OnProductCarouselShow {

    fun IHomeActivity.onProductCarouselShow(event: ShowProductCardCarouselEvent) {
        // The lock is a string literal, which the JVM interns, so every block that locks on the
        // same literal shares it and hide-then-show pairs cannot interleave.
        synchronized("CAROUSEL_SYNC") {
            // Hide any existing card first
            ScreenNavigation.productCardXState.value.hideProductCard()

            // Then show the new one
            ScreenNavigation.productCardXState.value.showProductCard(
                event
            )
        }
    }
}
