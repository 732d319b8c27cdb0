// Stand-in for the se.simbio Encryption helper: AES in CBC mode with PKCS5 padding, its key
// derived from the key and salt with PBKDF2 (HMAC-SHA256), and the given IV. The parameters are
// this stand-in's own; decryptOrNull reads Base64 text and gives null for anything it cannot
// decrypt.
package se.simbio.encryption

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class Encryption private constructor(private val key: SecretKeySpec, private val iv: ByteArray) {

    fun decryptOrNull(data: String?): String? {
        if (data == null) return null
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val KEY_ALGORITHM = "PBKDF2WithHmacSHA256"
        private const val ITERATIONS = 10_000
        private const val KEY_BITS = 256

        /** An Encryption for [key] and [salt] with [iv], or null when the key cannot be derived. */
        @JvmStatic
        fun getDefault(key: String, salt: String, iv: ByteArray): Encryption? = try {
            val spec = PBEKeySpec(key.toCharArray(), salt.toByteArray(Charsets.UTF_8), ITERATIONS, KEY_BITS)
            val secret = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec).encoded
            Encryption(SecretKeySpec(secret, "AES"), iv.copyOf())
        } catch (e: Exception) {
            null
        }
    }
}
