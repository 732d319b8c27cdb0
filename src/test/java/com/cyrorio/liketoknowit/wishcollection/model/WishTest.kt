package com.cyrorio.liketoknowit.wishcollection.model

import org.junit.Assert.assertEquals
import org.junit.Test

class WishTest {

    /** Two saves of one product are one wish in a set, as equals counts them. */
    @Test
    fun wishesOfOneProductAreOneInASet() {
        val first = Wish(id = "w1", productId = "p1", currentPrice = 10.0)
        val second = Wish(id = "w2", productId = "P1", currentPrice = 12.0)

        assertEquals(1, hashSetOf(first, second).size)
    }
}
