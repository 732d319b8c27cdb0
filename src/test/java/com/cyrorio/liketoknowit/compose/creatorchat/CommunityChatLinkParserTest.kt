/*
 * Calls CommunityChatLinkParser's two checks directly, with no app or network setup. The boolean
 * argument says whether QA-only hosts count as allowed.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Creator chat: the caption rules a community message is checked against before it is published. */
class CommunityChatLinkParserTest {

    @Test
    fun allowlistedLinksCountNothingAndOtherHostsAreRestricted() {
        val caption = "New drop https://shop.store-alpha.example/p/1 today"
        // An allowlisted link counts as zero characters, so the count equals the caption with the
        // URL cut out. That leaves two spaces together, 15 characters in all.
        assertEquals("New drop  today".length, CommunityChatLinkParser.characterCountForCaption(caption, false))
        assertFalse(CommunityChatLinkParser.containsRestrictedUrlDomains(caption, false))

        // A look-alike host is not a subdomain of an allowed one.
        assertTrue(CommunityChatLinkParser.containsRestrictedUrlDomains("see https://evilstore-alpha.example/x", false))
        // QA-only hosts pass only when QA hosts are included.
        assertTrue(CommunityChatLinkParser.containsRestrictedUrlDomains("https://qastore-alpha.example/a", false))
        assertFalse(CommunityChatLinkParser.containsRestrictedUrlDomains("https://qastore-alpha.example/a", true))
    }
}
