/*
 * Runs the data fetches that follow an Auth0 sign-in: it loads influencer details and, when a
 * token exists, account settings. It also reacts to an unsigned terms-of-service error by showing
 * a terms dialog. fetchInfluencerDataForAuth creates a FetchInfluencerFlags object that the Rx
 * callbacks and a five-second watchdog coroutine both read and write. If the watchdog finds no
 * result by then, it starts an Auth0 browser session refresh. The policies delegate routes the
 * user's answer in the terms dialog to logout or to the acceptance page.
 */
package com.cyrorio.liketoknowit.account.auth0.viewmodels

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.account.auth0.Auth0.auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.guaranteedUser
import com.cyrorio.liketoknowit.account.ui.AuthPoliciesDelegate
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.api.error.ApiHttpException
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.publisher_flow.InfluencerTosAcceptanceCoordinator
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.settings.AccountSettings
import common.CoroutineScope.mainScope
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.HttpException
import timber.log.Timber

class Auth0ViewModel: KoinComponent {
    private val userRepository: UserRepository by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    /**
     * Holds the watchdog for the latest fetchInfluencerDataForAuth call, so that a new call can
     * cancel the older timer.
     */
    private var fetchInfluencerDataForAuthJob: Job? = null

    /**
     * Shared between the Rx callbacks and the watchdog; apiReturned stops the refresh, and
     * gotOnError picks the exception passed to it.
     */
    data class FetchInfluencerFlags(
        var apiReturned: Boolean = false,
        var gotOnError: Boolean = false
    )

    /**
     * Only the success path and the offline path call runWhenDone. A terms-of-service error or any
     * other error leaves the outcome to the dialog or to the watchdog.
     */
    fun fetchInfluencerData(data: FetchInfluencerFlags, authPoliciesDialogDelegate: AuthPoliciesDelegate, runWhenDone: (success: Boolean) -> Unit) {
        var disposable = CompositeDisposable()
        publisherFlowRepository.fetchInfluencerDataRx()?.subscribeBy(
            onError = {
                Timber.d("(+): fetchInfluencerDataForAuth() - error fetching, no stale data available")
                // an unsigned TOS is reported either in the response headers or by the wrapped exception
                val response = (it as? HttpException)?.response() ?: (it as? ApiHttpException)?.response
                val headers = response?.headers()
                val isUnsignedTOS = ApiException.isUnsignedTOS(headers) || ApiException.wrap(it).isUnsignedTOS()

                if(isUnsignedTOS) {
                    // The response can be null here when the unsigned state was detected only
                    // through ApiException.wrap.
                    InfluencerTosAcceptanceCoordinator.captureFromHttpResponse(response)
                    HomeActivity.showTermsDialog(auth0.currentAuth0Context.value!!, authPoliciesDialogDelegate)
                    auth0.lastFetchUserInfoRequiredTos = true
                    // Marking a result stops the watchdog from refreshing the browser session
                    // while the terms dialog is open.
                    data.apiReturned = true
                } else {
                    // apiReturned stays false, so after five seconds the watchdog refreshes the
                    // session and passes it auth0.emptyAuthEx.
                    data.gotOnError = true
                }
            },
            onSuccess = {
                Timber.d("(+): fetchInfluencerDataForAuth() - got influencer info")
                data.apiReturned = true
                guaranteedUser.influencerData = it
                runWhenDone(true)
            }
        )?.addTo(disposable) ?: run {
            // Reached only when fetchInfluencerDataRx returns null, because addTo returns the
            // non-null disposable.
            Timber.d("(+): fetchInfluencerDataForAuth() - must be offline, fetchInfluencerDataRx == null")
            // we can not fetch right now, mark we have a result, and call the function
            data.apiReturned = true
            runWhenDone(false)
        }
    }

    private fun fetchAccountSettings(runWhenDone: (AccountSettings?) -> Unit) {
        // Without an access token, the backend is not called and the callback gets null.
        if (guaranteedUser.authToken?.accessToken != null) {
            userRepository.accountSettingsRepository.getAccountSettings { runWhenDone(it) }
        } else {
            runWhenDone(null)
        }
    }

    /**
     * Fetches the account settings for the signed-in user from the backend.
     *
     * If settings are returned, the local user is updated with them.
     */
    fun getAccountSettings() {
        Timber.d("settings: getAccountSettings() -> getAccountSettings()")
        fetchAccountSettings { accountSettings ->
            Timber.d("settings: getAccountSettings() have accountSettings? ${accountSettings != null}")
            accountSettings?.let {
                guaranteedUser.update(it)
            }
        }
    }

    /**
     * Disagreeing logs out without showing sign-in. Agreeing prefers the latest FragmentActivity
     * and otherwise falls back to the activity behind the current Auth0 context.
     */
    private val authPoliciesDialogDelegate = object : AuthPoliciesDelegate {
        override fun disagree(agreementFragment: DialogFragment?) {
            auth0.logout.callBaseActivityLogout(showSignin = false)
        }

        override fun dismiss(tookAction: Boolean) {}

        override fun agree() {
            (RsApplication.appBase.latestActivity as? FragmentActivity)?.let {
                showPoliciesFragment(it)
            } ?: run {
                (KotlinExtensions.getActivity(auth0.currentAuth0Context.value!!) as? FragmentActivity)?.let {
                    showPoliciesFragment(it)
                }
            }
        }
    }

    /**
     * Fetches the details of the logged-in influencer.
     *
     * On success the local user data is updated with the influencer details. If the
     * error shows that the terms of service are not signed yet, the terms dialog is shown.
     * If no result has arrived after five seconds and the Auth0 browser is not open,
     * a browser session refresh is started.
     */
    fun fetchInfluencerDataForAuth(runWhenDone: (success: Boolean) -> Unit) {
        // Reset before each fetch, so the flag reflects only this attempt; it is set again only on
        // the unsigned terms-of-service error path.
        auth0.lastFetchUserInfoRequiredTos = false

        val data = FetchInfluencerFlags()

        Timber.d("(+): fetchInfluencerDataForAuth() -> fetchInfluencerData()")
        // Set before the fetch at the end of this method is issued.
        ClientFactory.okHttpInterceptor.doNotQueueNextRequest = true
        // Cancelling the previous job keeps an older timer from checking stale flags and
        // triggering a second refresh.
        fetchInfluencerDataForAuthJob?.cancel()
        fetchInfluencerDataForAuthJob = mainScope.launch {
            delay(5000)
            if (!data.apiReturned) {
                Timber.d("(+): fetchInfluencerDataForAuth() - not authorized! lastConsumer? ${auth0.lastAuthWasInitial} -> forceBrowserRefresh()")
                if (!auth0.session.isInAuth0Browser()) {
                    // Example: a plain error sets gotOnError, so the refresh gets emptyAuthEx;
                    // with no callback at all, both flags stay false and ex is null.
                    val ex = when {
                        data.gotOnError -> auth0.emptyAuthEx
                        else -> null
                    }
                    // browserSessionRefresh returns a function, which is invoked immediately with
                    // ex.
                    auth0.session.browserSessionRefresh(auth0.runWhenDoneLogin)(ex)
                }
            }
        }

        // The watchdog is launched before the fetch starts, so even a synchronous callback finds
        // its flags already in place.
        fetchInfluencerData(data, authPoliciesDialogDelegate, runWhenDone)
    }

    /**
     * Opens the terms of service acceptance page in a custom tab.
     */
    private fun showPoliciesFragment(activity: FragmentActivity) {
        // Requires a non-null current Auth0 context to resolve the terms string; the !! throws
        // otherwise.
        InfluencerTosAcceptanceCoordinator.openTermsAcceptanceCustomTab(activity, auth0.currentAuth0Context.value!!.getString(R.string.terms_of_service))
    }
}
