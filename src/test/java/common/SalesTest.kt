/*
 * Writes a Sales holding one RetailerDetails through an in-memory ObjectOutputStream, reads it
 * back with ObjectInputStream, and compares retailer ids and promo codes as pairs.
 */
package common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test

/** A sale goes through Java serialization (a Serializable post, saved state) with its retailers. */
class SalesTest {

    @Test
    fun aSaleComesBackFromJavaSerializationWithItsRetailers() {
        val sale = Sales(id = "s1", promoTitle = "Summer sale", retailerDetails = listOf(RetailerDetails("s1", "r1", "20% off", "SUMMER20")))
        // writeObject throws NotSerializableException if Sales or any object it holds is not
        // Serializable.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(sale) } }

        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as Sales

        assertEquals(listOf("r1" to "SUMMER20"), back.retailerDetails.map { it.retailerId to it.promoCode })
    }
}
