/*
 * Sets up the Branch SDK once secrets are loaded, reading its key from AppSecrets and tuning its
 * network behaviour. dependencies lists AppSecretValuesStartup, so the key is available before
 * create reads it, along with NetworkOkStartup. create runs off the main thread, and the main
 * thread does not wait for it.
 */
package com.cyrorio.liketoknowit.startup

import android.content.Context
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import io.branch.referral.Branch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class BranchStartup : AndroidStartup<Boolean>(), KoinComponent {

    override fun create(context: Context): Boolean {
        Timber.d("startup: BranchStartup() started")
        val branch = Branch.getAutoInstance(context, AppSecrets.fetchProperty("BranchKey"))
        // Each timeout is 1500 ms. A failed request is retried up to 2 times, 500 ms apart.
        branch.setNetworkConnectTimeout(1500)
        branch.setNetworkTimeout(1500)
        branch.setRetryCount(2)
        branch.setRetryInterval(500)

        Branch.disableTestMode()

        Timber.d("startup: BranchStartup() complete")
        return true
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    override fun dependencies(): List<Class<out Startup<*>>> {
        return  listOf(
            AppSecretValuesStartup::class.java,
            NetworkOkStartup::class.java
        )
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

}
