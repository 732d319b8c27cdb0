/*
 * Logs a user in against the auth token API, tries to lift the session to the creator scope, and
 * renews or upgrades stored tokens. createAuthToken first gets a consumer token and stores it with
 * the credentials on User. If the token maps to a user id, it logs in again with the same
 * credentials for the creator scope and returns the result through escalateOk or unableToEscalate.
 * Results reach callers as (token, error) callbacks. There are also plain OkHttp get and post
 * helpers, and dialogs for failed escalation or an expired session.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseAlgoliaAuthKey
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.koin.core.component.KoinComponent

import timber.log.Timber

class AuthTokenHelper(private val context: Context) : BaseApiFetcher<AuthToken>(context), KoinComponent {

    /**
     * Media type given to every body sent by post.
     */
    val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * One client shared by get and post; being a var, it can be swapped for another configured
     * client.
     */
    var client = OkHttpClient()

    companion object {
        // The creator scope is this consumer scope plus ltk.publisher, so a creator token also
        // covers every consumer permission.
        const val consumerScope = "openid email associations profile-write ltk.consumer"
        const val creatorScope  = "openid email associations profile-write ltk.consumer ltk.publisher"

        // Pressing the right button logs the user out first and then runs runWhenDone.
        fun pleaseLogInAgainDialog(context: Context, runWhenDone: ()->Unit = {}) {
            YesNoMaybeDialog(context, runOnRight = {
                BaseActivity.logOut(context)
                runWhenDone()
            }, message = context.getString(R.string.your_session_has_expired_please_log_in_again),
                rightButtonText = context.getString(R.string.ok))
        }
    }

    /**
     * Create a new auth token (login)
     */
    fun createAuthToken(email: String, password: String, runWhenDone: (AuthToken?, Throwable?) -> Unit) {
        Timber.d("(+): createAuthToken()")
        val disposable = CompositeDisposable()

        // No observeOn is applied, so the callbacks below run on whatever thread the Single emits
        // on, not on the main thread.
        kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
             val single = ClientFactory.authTokenApiClientRx.createAuthTokenRx(AppSecrets.fetchProperty("CYRORIO_CLIENT_ID"), consumerScope, "password", "token", email, password)
            // On failure nothing is stored on User and the caller gets the throwable with a null
            // token.
            single.subscribeBy(onError = {
                runWhenDone(null, it)
            }, onSuccess = { authToken ->
                Timber.d("(+): createAuthToken(): onSuccess(), setCurrentUser()")
                User.setCurrentUser(email, password, authToken, null)
                Eventing.setUser(User.currentUser?.userId)
                // Are they a creator?
                User.rsUserId(authToken.id)?.nullIfBlank()?.let {
                    // fire OFF the "Am I an LTK creator" query!
                    Timber.d("(+): createAuthToken(): -> createAuthTokenPublisher()")
                    // createAuthTokenPublisher reports any failure as (null, null), so a rejected
                    // creator login always takes the unableToEscalate path below.
                    createAuthTokenPublisher(email, password) { authTokenPublisher, error ->
                        authTokenPublisher?.let {
                            Timber.d("(+): createAuthToken(): -> escalateOk()")
                            // escalateOk returns null only for debuggable users, so they keep the
                            // consumer token and go through unableToEscalate.
                            escalateOk(email, it, error, runWhenDone) ?: run {
                                Timber.d("(+): createAuthToken(): -> unableToEscalate()")
                                unableToEscalate(authToken, runWhenDone)
                            }
                        } ?: run {
                            Timber.d("(+): createAuthToken(): -> unableToEscalate()")
                            unableToEscalate(authToken, runWhenDone)
                        }
                    } // end of "Am I an LTK creator" query
                } ?: run {
                    // A missing or blank user id skips escalation, and the consumer token goes
                    // back unchanged.
                    runWhenDone(authToken, null) // return the consumer auth token
                }
            }).addTo(disposable)
        }
    }

    /**
     * We were able to grant the creator scope.
     * @return Unit once the token was applied and the caller notified,
     *     or null for debuggable users, in which case the caller has to fall back
     */
    private fun escalateOk(email: String, authToken: AuthToken, throwable: Throwable?, runWhenDone: (AuthToken?, Throwable?) -> Unit): Unit? {
        // The == true comparison treats a null answer as not debuggable.
        if (User.isDebuggableUser(email) == true) {
            return null
        }
        // else
        Timber.d("(+): escalateOk()")
        // The stored token is replaced by the creator-scoped one before the caller is told, so any
        // later read of currentUser sees the new token.
        User.currentUser?.updateToken(authToken)
        runWhenDone(authToken, throwable)
        return Unit
    }

    private fun unableToEscalate(consumerAuthToken: AuthToken, runWhenDone: (AuthToken?, Throwable?) -> Unit) {
        // With the creator-web test active, the caller is only notified once the user presses OK
        // on the dialog; otherwise it is notified at once.
        if (ABTest.isCreatorWeb()) {
            unableToValidateCreatorDialog(context) {
                runWhenDone(consumerAuthToken, null)
            }
            return
        }
        // else NOT ABTest.isCreatorWeb()
        runWhenDone(consumerAuthToken, null)
    }

    /**
     * Create a new auth token with the creator scope (login)
     */
    fun createAuthTokenPublisher(email: String, password: String, runWhenDone: (AuthToken?, Throwable?) -> Unit) {
        Timber.d("(+): createAuthTokenPublisher()")
        val disposable = CompositeDisposable()

        // Both outcomes report a null error, so callers cannot tell a failed request from a
        // missing token.
        ClientFactory.authTokenApiClientRx.createAuthTokenRx(AppSecrets.fetchProperty("CYRORIO_CLIENT_ID"), creatorScope, "password", "token", email, password)
            .subscribeBy(onError = {
                runWhenDone(null, null)
            }, onSuccess = {
                runWhenDone(it, null)
            }).addTo(disposable)
    }

    @Throws(IOException::class)
    fun post(url: String, json: String, runWhenDone: (String)->Unit) {
        val body = json.toRequestBody(JSON)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        CoroutineScope.ioScope.launch {
            // A null body becomes an empty string and the status code is not checked, so error
            // responses reach runWhenDone as text on the IO coroutine.
            client.newCall(request).execute().use { response -> runWhenDone(response.body?.string() ?: "") }
        }
    }
    @Throws(IOException::class)
    fun get(url: String, runWhenDone: (String)->Unit) {
        val request = Request.Builder()
            .url(url)
            .build()
        CoroutineScope.ioScope.launch {
            // Same delivery as post: the body text, or an empty string, handed over on the IO
            // coroutine.
            client.newCall(request).execute().use { response -> runWhenDone(response.body?.string() ?: "") }
        }
    }

    /**
     * Refresh an auth token
     */
    fun refreshAuthToken(authToken: AuthToken): Single<AuthToken>? {
        // With a refresh token this returns a cold Single set to run on io and deliver on main;
        // nothing is sent until the caller subscribes.
        return authToken.refreshToken?.let {

            val authTokenSingle = ClientFactory.authTokenApiClientRx.refreshAuthTokenRx(AppSecrets.fetchProperty("CYRORIO_CLIENT_ID"), AppSecrets.fetchProperty("CYRORIO_CLIENT_SECRET"), it, "refresh_token")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            return authTokenSingle

        } ?: run {
            // The dialog needs an activity context; if no activity is available, the user is
            // logged out directly with the application context.
            val context = RsApplication.appBase.latestActivity
            context?.let {
                pleaseLogInAgainDialog(it)
            } ?: run {
                BaseActivity.logOut(RsApplication.appContext)
            }
            return null
        }
    }

    /**
     * Will upgrade back to a creator scope from previously provided consumer scope
     *
     * runWhenDone gets a null token when offline or when neither the upgrade
     * nor the fallback login with the stored credentials yields a token.
     */
    fun upgradePublisherScope(runWhenDone: (AuthToken?, Throwable?) -> Unit) {
        Timber.d("(+): upgradePublisherScope()")
        // hit the endpoint to grant the creator scope
        if (NetworkUtilities.isOnlineOrToast()) {
            val disposable = CompositeDisposable()
            CoroutineScope.ioScope.launch {
                // First tries the upgrade with client credentials; on any error it falls back to a
                // full password login, using empty strings if no stored email or password exists.
                ClientFactory.authTokenApiClientRx.upgradeScopeRx(AppSecrets.fetchProperty("CYRORIO_CLIENT_ID"), AppSecrets.fetchProperty("CYRORIO_CLIENT_SECRET"), creatorScope).subscribeBy(onError = {
                    // A fallback to requesting the full-scope to double-check the email and password work
                    createAuthTokenPublisher(User.currentUser?.email ?: "", User.currentUser?.password ?: "") { authToken, error ->
                        // switch over to main thread to run everything in theory
                        CoroutineScope.mainScope.launch {
                            authToken?.let {
                                // For a debuggable user, return@let makes the let yield null, so
                                // the run branch below hands over the new token without storing it
                                // on currentUser.
                                if (User.isDebuggableUser(User.currentUser?.email ?: "") == true) {
                                    return@let null
                                }
                                // else
                                User.currentUser?.updateToken(it)
                                // The let ends in Unit here, so the fallback branch below is
                                // skipped.
                                runWhenDone(it, error)
                            } ?: run {
                                // Reached with a null token, or with an unsaved token for
                                // debuggable users.
                                runWhenDone(authToken, error)
                            }
                        }
                    }
                }, onSuccess = { authToken ->
                    // switch over to main thread to run everything in theory
                    CoroutineScope.mainScope.launch {
                        // A successful upgrade's token is passed on but not written to currentUser
                        // here.
                        runWhenDone(authToken, null)
                    }
                }).addTo(disposable)
            }
        } else {
            // When offline the caller gets (null, null) right away and no request is made.
            runWhenDone(null, null)
        }
    }

    fun fetchAlgoliaToken(): LiveData<ApiResponse<ApiResponseAlgoliaAuthKey>> {
        // Sends the authorizationToken inherited from BaseApiFetcher and returns the client's
        // LiveData unchanged.
        return ClientFactory.authTokenApiClient.fetchAlgoliaAuthToken(authorizationToken)
    }

    /**
     * Pressing OK runs runWhenDone; unableToEscalate uses this to return the consumer token.
     */
    fun unableToValidateCreatorDialog(context: Context, runWhenDone: ()->Unit = {}) {
            YesNoMaybeDialog(context, runOnRight = {
                runWhenDone()
            }, title = context.getString(R.string.oops),
                message = context.getString(R.string.sigil_failed_creator_escalation),
                rightButtonText = context.getString(R.string.ok))
    }
}
