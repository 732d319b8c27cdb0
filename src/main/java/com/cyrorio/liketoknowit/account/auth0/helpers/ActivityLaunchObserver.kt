/*
 * Registers a start-for-result launcher on a supplied ActivityResultRegistry when its lifecycle
 * owner is created, then launches intents through it and passes each result code and data to a
 * callback. init must run before onCreate, because onCreate registers only when the registry,
 * activity and callback are all set; otherwise launcher stays uninitialized. The other lifecycle
 * callbacks just forward to the interface defaults.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.account.auth0.interfaces.IAuth0BaseActivityResultObserver
import timber.log.Timber

class ActivityLaunchObserver : IAuth0BaseActivityResultObserver {
    private var registry: ActivityResultRegistry? = null
    private var activity: FragmentActivity? = null
    private var onReturn: ((Int?, Intent?) -> Unit)? = null
    /**
     * Assigned only in onCreate. Reading it before then throws, and
     * startActivityForResultWithContract catches that.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>

    override fun onStart(owner: LifecycleOwner) = super.onStart(owner)
    override fun onStop(owner: LifecycleOwner) = super.onStop(owner)
    override fun onPause(owner: LifecycleOwner) = super.onPause(owner)
    override fun onResume(owner: LifecycleOwner) = super.onResume(owner)
    override fun onDestroy(owner: LifecycleOwner) = super.onDestroy(owner)

    /**
     * Only stores its arguments and registers nothing, so calling init after onCreate has run
     * leaves launcher unset.
     */
    fun init(registry: ActivityResultRegistry, activity: FragmentActivity, onReturn: (resultCode: Int?, data: Intent?) -> Unit) {
        this.registry = registry
        this.activity = activity
        this.onReturn = onReturn
    }

    override fun onCreate(owner: LifecycleOwner) {
        Timber.d("(+): onCreate()")
        // The callback is captured now, not read again when the result arrives.
        val onReturn = this.onReturn
        if ((this.activity != null) && (this.registry != null) && onReturn != null) {
            launcher = activity!!.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                this.registry!!
            ) { activityResult ->
                Logger.logActivityResultReturning(activityResult)
                onReturn.invoke(activityResult.resultCode, activityResult.data)
            }
        }
    }

    /**
     * Returns false instead of throwing when launcher was never registered or when launch itself
     * fails, for example when no activity can handle the intent.
     */
    override fun startActivityForResultWithContract(intent: Intent) : Boolean
    {
        Timber.d("(+): Auth0LifecycleObserver.startActivityForResultWithContract(), launching")
        try {
            launcher.launch(intent)
            return true
        } catch (e : Exception) {
            Timber.d("(+): unable to launch with contract ${activity?.javaClass?.simpleName}")
            return false
        }
    }

}
