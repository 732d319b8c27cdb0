/*
 * Checks that Ltk.fromKtor copies the id, publisher id, hero image and product ids of the API
 * client's models.Ltk into the app's Ltk, comparing each field after one conversion.
 */
package com.cyrorio.liketoknowit.discover.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's post model made from the API client's post. */
class LtkTest {

    @Test
    fun aPostOfTheApiClientBecomesANewPost() {
        val source = models.Ltk(id = "p1", publisherId = "cr1", heroImage = "https://images.example/p1.png", productIds = listOf("pr1"))

        val post = Ltk.fromKtor(source)

        assertEquals("p1", post.id)
        assertEquals("cr1", post.publisherId)
        assertEquals("https://images.example/p1.png", post.heroImage)
        assertEquals(listOf("pr1"), post.productIds)
    }
}
