/*
 * Checks one translation: a schemeless card link, for a publisher with web-view opening on,
 * becomes a BukimiWebView result.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews

import org.junit.Assert.assertEquals
import org.junit.Test

/** Activity centre cards: where a card's deeplink opens. */
class CreatorNotificationDeeplinkTranslatorTest {

    @Test
    fun aRelativeLinkOfACardForTheWebViewOpensOnTheCreatorHost() {
        // The expected URI is the relative path "messaging" appended to the ltkcreator scheme and
        // the creator host.
        assertEquals(
            CreatorNotificationDeeplinkTranslator.Result.BukimiWebView("ltkcreator://creator.app.example/messaging"),
            CreatorNotificationDeeplinkTranslator.translate("messaging", isPublisher = true, openUriInWebView = true),
        )
    }
}
