package com.cyrorio.liketoknowit.account.auth0.interfaces

import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Lifecycle observer of a BaseActivity that launches the Auth0 browser activity and gets its
 * result through the activity result API.
 */
interface IAuth0BaseActivityResultObserver : DefaultLifecycleObserver {
    /** Returns false when the intent could not be launched this way. */
    fun startActivityForResultWithContract(intent: Intent): Boolean
}
