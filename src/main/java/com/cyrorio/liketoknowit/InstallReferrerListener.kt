package com.cyrorio.liketoknowit

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import timber.log.Timber

/**
 * Reports the install referrer to the splash activity, which is told null on every failure path
 * except a referrer that is absent or not https.
 */
internal class InstallReferrerListener(private val referrerClient: InstallReferrerClient, private val splashActivity: SplashActivity) : InstallReferrerStateListener {

    /**
     * Initial setup method for the utilized API. The return code will let us know if the referrer is present or not.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            //Everything went fine which means the referrer client is ready to use.
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    // Reading the referrer is a remote call and can throw RemoteException, which
                    // is reported to the splash activity as null.
                    val response = referrerClient.installReferrer
                    response?.let {
                        val googleReferrer = it.installReferrer
                        if (googleReferrer != null && googleReferrer.startsWith("https://")) {
                            Timber.d("googleReferrer: $googleReferrer")
                            splashActivity.onGoogleReferrerInit(googleReferrer)
                        }
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    splashActivity.onGoogleReferrerInit(null)
                } finally {
                    // The connection is closed whether the read succeeded or failed.
                    referrerClient.endConnection()
                }
            }
            //Connection couldn't be established.
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> splashActivity.onGoogleReferrerInit(null)
            //API not available on the current Play Store app.
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                splashActivity.onGoogleReferrerInit(null)
                // Only this failure branch closes the connection; other response codes fall
                // through with nothing done.
                referrerClient.endConnection()
            }
        }
    }

    /**
     * The connection to the referrer service was lost; set it up again.
     */
    override fun onInstallReferrerServiceDisconnected() {
        // Setup is restarted through the splash activity rather than reconnecting this client.
        splashActivity.installGooglePlayReferrer()
    }


}
