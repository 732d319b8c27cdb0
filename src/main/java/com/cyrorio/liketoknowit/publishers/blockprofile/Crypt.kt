package com.cyrorio.liketoknowit.publishers.blockprofile

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import timber.log.Timber

object Crypt {
    /** Creates a hash of the String input.
     * @returns A hashed string, or null if there is an error.
     * */
    fun encrypt(value: String): String? {
        @Suppress("MagicNumber")
        try {
            // Every JVM must provide MD5, so the null return should not occur in practice.
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(value.toByteArray())
            val digest = md5.digest()
            val encryptedString = StringBuilder()
            for (digestByte in digest) {
                // Decimal value of the byte offset by 256, without its leading digit
                val byteString = (digestByte + 256).toString().substring(1)
                encryptedString.append(byteString)
            }
            return encryptedString.toString()
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e)
            return null
        }
    }
}
