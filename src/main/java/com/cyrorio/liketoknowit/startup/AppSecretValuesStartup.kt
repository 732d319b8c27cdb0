/*
 * Runs at startup off the main thread to read an encrypted asset, decrypt it into AppSecrets, and
 * copy two values from it into Constants. create drives the flow. parseAssetFile checks its two
 * decryption inputs, reads the asset through readFromAsset, and passes the text and the inputs to
 * AppSecretsDecrypt. Only a non-null result replaces AppSecrets.jsonObject. Both Constants fields
 * are read after parsing, so they get whatever AppSecrets holds at that point. Other startups list
 * this class as a dependency so they can read AppSecrets after it.
 */
package com.cyrorio.liketoknowit.startup

import android.content.Context
import com.cyrorio.liketoknowit.Constants
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.appsecrets.AppSecretsDecrypt
import com.rousetime.android_startup.AndroidStartup
import java.io.IOException
import timber.log.Timber

private const val ASSETMANAGER = "assetManager"
private const val ASSETMANAGER_1 = "<APP_SECRETS_ENCRYPT_KEY>"
private const val ASSETMANAGER_2 = "<APP_SECRETS_ENCRYPT_SALT>"

/*
    Operations:
    - Decrypt the encrypted asset and fill in AppSecrets
    - Assign values in Constants
 */
class AppSecretValuesStartup : AndroidStartup<Boolean>() {

    /**
     * Any throwable, including the IllegalStateException from parseAssetFile, is logged and
     * returned as false instead of stopping app startup. onDispatch is called on both paths, so
     * the completion signal goes out whether or not decryption worked.
     */
    override fun create(context: Context): Boolean {
        return try {
            manualDispatch()
            Timber.d("startup: AppSecretValuesStartup() started")
            parseAssetFile(context, ASSETMANAGER)

            Constants.ZENDESK_CONSUMER_APPLICATION_ID = AppSecrets.fetchProperty("ZENDESK_CONSUMER_APP_ID")
            Constants.ZENDESK_CONSUMER_OAUTH_CLIENT_ID  = AppSecrets.fetchProperty("ZENDESK_CONSUMER_OAUTH_CLIENT_ID")

            Timber.d("startup: AppSecretValuesStartup() complete")
            onDispatch()
            return true
        } catch (throwable: Throwable) {
            Timber.e(throwable, "AppSecretValuesStartup caught exception")
            onDispatch()
            return false
        }
    }

    private fun parseAssetFile(context: Context, filename: String) {
        // Blank inputs abort by throwing. An unreadable asset or a failed decrypt only logs and
        // returns, which leaves AppSecrets.jsonObject unchanged.
        if (ASSETMANAGER_1.isBlank() || ASSETMANAGER_2.isBlank()) {
            val message = "AppSecrets: missing decryption inputs (ASSETMANAGER_1/2 blank). Provide APP_SECRETS_ENCRYPT_KEY/APP_SECRETS_ENCRYPT_SALT via 1Password (eval \"\$(./op-secrets-once)\") — local.properties is not a supported source."
            Timber.e(message)
            throw IllegalStateException(message)
        }
        val encryptedText = readFromAsset(context, filename)
        if (encryptedText == null) {
            Timber.e("AppSecrets: could not read asset %s", filename)
            return
        }
        val jsonObject = AppSecretsDecrypt.parseEncryptedAssetFileContent(encryptedText, ASSETMANAGER_1, ASSETMANAGER_2)
        if (jsonObject != null) {
            AppSecrets.jsonObject = jsonObject
        } else {
            Timber.e("AppSecrets: jsonObject not loaded; AppSecrets.fetchProperty will return \"\"")
        }
    }

    private fun readFromAsset(context: Context, fileName: String): String? {
        return try {
            // use closes the stream even if reading fails. The whole asset is read into memory and
            // decoded as UTF-8.
            context.assets.open(fileName).use { inputStream -> inputStream.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            Timber.e(e, "AppSecrets: IOException reading asset %s", fileName)
            null
        }
    }

    /**
     * Together with waitOnMainThread, this makes create run off the main thread without the main
     * thread blocking on it.
     */
    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }
}
