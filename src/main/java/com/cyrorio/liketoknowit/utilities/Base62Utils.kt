/*
 * Decoding builds the number in a BigInteger, one digit per character starting from the most
 * significant, then splits it into the two longs of a UUID.
 */
package com.cyrorio.liketoknowit.utilities

import java.math.BigInteger
import java.util.UUID

/** Short ids: a UUID written as a base-62 number (0-9, A-Z, a-z). */
object Base62Utils {
    private const val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    private val BASE = BigInteger.valueOf(62)
    private val MASK_64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE)

    /** The UUID [encoded] stands for; null when it is not base 62 or too large for a UUID. */
    fun decodeBase62ToUUID(encoded: String): UUID? {
        if (encoded.isEmpty()) return null
        var value = BigInteger.ZERO
        for (c in encoded) {
            val digit = ALPHABET.indexOf(c)
            if (digit < 0) return null
            // For example, "10" gives 1*62+0 = 62, which becomes UUID(0, 62); leading zeros add
            // nothing, so "0z" and "z" decode alike.
            value = value.multiply(BASE).add(BigInteger.valueOf(digit.toLong()))
        }
        if (value.bitLength() > 128) return null
        return UUID(value.shiftRight(64).toLong(), value.and(MASK_64).toLong())
    }
}
