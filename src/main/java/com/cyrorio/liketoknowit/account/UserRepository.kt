/*
 * Handles account operations between screens and the backend: login, sign-up, loading user info,
 * token refresh, Instagram disconnect, and profile and GDPR requests. Most LiveData methods build
 * a MainThreadMediatorLiveData on the caller's scope and attach an upstream source. Each source is
 * removed on its first emission and a single result is posted, and the next steps (token creation,
 * user info, account settings) are started from inside those handlers. Callback methods launch on
 * common.CoroutineScope.ioScope and decode the reply with the shared format, building a status-400
 * response when decoding throws. A successful user load sets User.currentUser and tells Eventing
 * and RsBrazeManager, and the companion's event helpers read that current user, so they must run
 * after it is set.
 */
package com.cyrorio.liketoknowit.account

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.exceptions.EmailIsAlreadyExistsException
import com.cyrorio.liketoknowit.account.exceptions.SessionExpiredException
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseAlgoliaAuthKey
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.AccountSettingsRepository
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import common.api.Api
import common.format
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import models.GDPRDataRequest
import models.RequestType
import models.UpdateEmailResponse
import net.openid.appauth.AuthorizationException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response
import timber.log.Timber

/**
 * Keeps no mutable state of its own: the injected helpers make the network calls and results are
 * written to the global User.currentUser. Being a KoinComponent lets api be resolved by field
 * injection.
 */
class UserRepository(
    private val authorizer: Authorizer,
    val authTokenHelper: AuthTokenHelper,
    private val instagramApiHelper: InstagramApiHelper,
    private val emailStatusCheckHelper: EmailStatusChecker,
    val accountSettingsRepository: AccountSettingsRepository
) : KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so a missing Api binding shows up at the first
     * call that uses it, not at construction.
     */
    private val api: Api by inject()

    /**
     * Email login in three chained steps: authorizer.doLogin, then createAuthToken with the same
     * credentials, then getUserInfo with the new token. The first two steps post their own error
     * and stop. Otherwise the user-info result is posted after emitEventsLogin has logged it.
     */
    fun doLogin(
        email: String,
        password: String,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<*>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<*>?> = MainThreadMediatorLiveData<ApiResponse<*>?>(lifeCycleScope)
        val apiResponse: LiveData<ApiResponse<Void?>> = authorizer.doLogin(email, password)
        liveData.addSource(
            apiResponse
        ) { voidApiResponse: ApiResponse<Void?>? ->
            liveData.removeSource(apiResponse)
            if (voidApiResponse != null) {
                if (!voidApiResponse.isNotSuccessful()) {
                    // The callback gives either a token or an error. Only a non-null token goes on
                    // to user info; a null token with a null error still fails with the fixed
                    // "unable to create token" message.
                    authTokenHelper.createAuthToken(email, password) { authEnvelope: AuthToken?, error: Throwable? ->
                        if (authEnvelope != null) {
                            val user: LiveData<ApiResponse<*>?> = this.getUserInfo(
                                email,
                                password,
                                authEnvelope,
                                lifeCycleScope
                            )
                            liveData.addSource(
                                user
                            ) { userInfoDeltaApiResponse ->
                                liveData.removeSource(user)
                                // Login events are logged before posting, so tracking has already
                                // been called by the time observers of liveData receive the
                                // result.
                                emitEventsLogin(userInfoDeltaApiResponse)
                                liveData.postValue(userInfoDeltaApiResponse)
                            }
                        } else {
                            EventTrackingManager.loginFailed(
                                "email",
                                ApiError(ApiException(error?.message ?: "unable to create token"))
                            )
                            liveData.postValue(ApiResponse.error<Any>(ApiError(ApiException(error?.message ?: "unable to create token"))))
                        }
                    }
                } else {
                    // Authorizer failures are tracked and then relayed as they are, so the caller
                    // keeps the original ApiError.
                    EventTrackingManager.loginFailed("email", voidApiResponse.apiError)
                    liveData.postValue(voidApiResponse)
                }
            } else {
                // A null emission from the authorizer is reported as an error that carries no
                // ApiError.
                liveData.postValue(ApiResponse.error<Any>(null))
            }
        }
        return liveData
    }

    /**
     * Login for a caller that already holds an AuthToken. It skips the credential check and token
     * creation, relays the user-info result as it is, and emits no login events.
     */
    fun doLogin(
        authToken: AuthToken,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<*>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<*>?> = MainThreadMediatorLiveData<ApiResponse<*>?>(lifeCycleScope)
        val user: LiveData<ApiResponse<*>?> = this.getUserInfo(authToken, lifeCycleScope)
        liveData.addSource(user) { userInfoDeltaApiResponse: ApiResponse<*>? ->
            liveData.removeSource(user)
            // A failed user fetch is forwarded to the caller, as in the email login.
            if (userInfoDeltaApiResponse != null && userInfoDeltaApiResponse.isNotSuccessful()) {
                liveData.postValue(userInfoDeltaApiResponse)
                return@addSource
            }
            liveData.postValue(userInfoDeltaApiResponse)
        }
        return liveData
    }

    /**
     * Public entry for loading the profile from a token alone. Passing null email and password
     * makes the loader take the token-only setCurrentUser path.
     */
    fun getUserInfo(
        authToken: AuthToken,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<*>?> {
        return getUserInfo(null, null, authToken, lifeCycleScope)
    }

    /**
     * Fetches and parses the user payload on ioScope and sets the current user. It then waits for
     * account settings before posting a success that carries the User returned by setCurrentUser.
     */
    private fun getUserInfo(
        email: String?, password: String?, authToken: AuthToken, lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<*>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<*>?> = MainThreadMediatorLiveData<ApiResponse<*>?>(lifeCycleScope)

        common.CoroutineScope.ioScope.launch {
            val response = api.user.getUserInfo()
            try {
                // Gson maps the raw response onto UserInfoDelta. Malformed JSON throws and lands
                // in the catch below, which posts the exception message as an error.
                val userInfoDelta: UserInfoDelta = GsonRs.gsonRs.fromJson(response, UserInfoDelta::class.java)

                Timber.d("userInfoDelta: ${GsonRs.gsonRs.toJson(userInfoDelta)}")
                val userInfo = userInfoDelta.userInfo
                // If the payload has no userInfo, an error is posted to the caller.
                if (null != userInfo) {
                    val currentUser: User
                    if (!email.isNullOrEmpty() && !password.isNullOrEmpty()) {
                        currentUser = User.setCurrentUser(email, password, authToken, userInfo)
                    } else {
                        // accounts without email / password are set from the token alone
                        currentUser = User.setCurrentUser(authToken, userInfo)
                    }
                    val userId = userInfo.userId
                    // The analytics and Braze identity switch only when the payload carries a user
                    // id; otherwise they keep whatever user was set before.
                    if (userId != null) {
                        Eventing.setUser(userId)
                        RsBrazeManager.changeUser(userId)
                    }

                    val accountSettings: LiveData<ApiResponse<AccountSettings>?> =
                        accountSettingsRepository.getAccountSettings(
                            lifeCycleScope
                        )
                    // Settings are chained here, so the result is posted only after settings
                    // respond. A failed, null or data-less settings response still posts success,
                    // just without calling currentUser.update.
                    liveData.addSource(accountSettings) { apiSettings: ApiResponse<AccountSettings>? ->
                        liveData.removeSource(accountSettings)
                        if (apiSettings != null && apiSettings.isSuccessful && apiSettings.data != null) {
                            currentUser.update(apiSettings.data)
                        }
                        liveData.postValue(ApiResponse.success(currentUser))
                    }
                } else {
                    liveData.postValue(ApiResponse.error<Any>(ApiError("error: missing user info")))
                }
            } catch (ex: java.lang.Exception) {
                liveData.postValue(ApiResponse.error<Any>(ApiError("error: ${ex.message}")))
            }
        }
        return liveData
    }

    /**
     * Sign-up: creates the account, logs in with the same credentials through createAuthToken and
     * getUserInfo, then emits sign-up events. An exception thrown inside the try posts an error
     * with a null ApiError.
     */
    fun createNewUser(email: String, password: String, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<*>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<*>?> = MainThreadMediatorLiveData<ApiResponse<*>?>(lifeCycleScope)
        common.CoroutineScope.ioScope.launch {
            val createResponse = api.user.createUser(email, password)
            try {
                // The body is decoded as the shared models.ApiResponse wrapper. Only status and
                // errorCode are read; the JsonObject payload is not used.
                val response = format.decodeFromString<models.ApiResponse<JsonObject?>>(createResponse)
                // A non-200 status posts an error and stops here; token creation below does not
                // run.
                if (response.status == null || response.status != 200) {
                    // report 'user already exists' as an explicit error
                    if (response.errorCode == ACCOUNT_ALREADY_EXISTS_ERROR) {
                        liveData.postValue(ApiResponse.error<Any>(ApiError(EmailIsAlreadyExistsException())))
                    } else {
                        // Any other failure code goes into the message: errorCode "x" posts
                        // "error: x", and a null errorCode posts "error: null".
                        liveData.postValue(ApiResponse.error<Any>(ApiError("error: ${response.errorCode}")))
                    }
                    return@launch
                }
                authTokenHelper.createAuthToken(email, password) { authEnvelope: AuthToken?, error: Throwable? ->
                    if (authEnvelope != null) {
                        // this@UserRepository is needed because a plain this here would refer to
                        // the launch coroutine's scope.
                        val user: LiveData<ApiResponse<*>?> = this@UserRepository.getUserInfo(
                            email,
                            password,
                            authEnvelope,
                            lifeCycleScope
                        )
                        liveData.addSource(
                            user
                        ) { userInfoDeltaApiResponseApiResponse: ApiResponse<*>? ->
                            liveData.removeSource(user)
                            if (userInfoDeltaApiResponseApiResponse != null && userInfoDeltaApiResponseApiResponse.isNotSuccessful()) {
                                liveData.postValue(userInfoDeltaApiResponseApiResponse)
                                return@addSource
                            }
                            // Only successful or null results reach this point, so this call
                            // records a sign-up success, or nothing for null.
                            emitEventsSignUp(userInfoDeltaApiResponseApiResponse)
                            EventTrackingManager.partnerAttribution()

                            liveData.postValue(userInfoDeltaApiResponseApiResponse)
                        }
                    } else {
                        // A token failure after the account was created is tracked as a login
                        // failure, not a sign-up failure.
                        EventTrackingManager.loginFailed(
                            "email", ApiError(
                                ApiException(
                                    error?.message ?: "unable to create token"
                                )
                            )
                        )
                        liveData.postValue(ApiResponse.error<Any>(ApiError(ApiException(error?.message ?: "unable to create token"))))
                    }
                }
            } catch (ex: Exception) {
                liveData.postValue(ApiResponse.error<Any>(null))
            }
        }
        return liveData
    }

    /**
     * Disconnects Instagram. On success it clears the association on the current user and posts
     * that user, which is null when no one is logged in.
     */
    fun disconnectInstagram(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<*>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<*>?> = MainThreadMediatorLiveData<ApiResponse<*>?>(lifeCycleScope)
        val apiResponse: LiveData<ApiResponse<ResponseDelta>> = instagramApiHelper.disconnectInstagram()
        liveData.addSource(
            apiResponse
        ) { voidApiResponse: ApiResponse<ResponseDelta>? ->
            liveData.removeSource(apiResponse)
            if (voidApiResponse != null) {
                if (!voidApiResponse.isNotSuccessful()) {
                    val user = User.currentUser
                    user?.removeInstagramAssociation()
                    liveData.postValue(ApiResponse.success(user))
                } else {
                    // Only the ApiError is forwarded, wrapped in a new error response.
                    liveData.postValue(ApiResponse.error<Any>(voidApiResponse.apiError))
                }
            }
        }
        return liveData
    }

    /**
     * Refreshes the given user's token by one of two routes and posts either success with null
     * data or a SessionExpiredException error; runWhenDone receives the new token or null. T only
     * shapes the returned LiveData, since no data is posted. When user is null, or has no token on
     * the second route, nothing is posted and runWhenDone is not called.
     */
    fun <T> refreshToken(
        user: User?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (AuthToken?) -> Unit = {} ): MainThreadMediatorLiveData<ApiResponse<T?>?> {
        val liveData: MainThreadMediatorLiveData<ApiResponse<T?>?> =
            MainThreadMediatorLiveData<ApiResponse<T?>?>(lifeCycleScope)
        // Collects the Rx subscription made below; it is local to this call.
        val compositeDisposable: CompositeDisposable = CompositeDisposable()
        if (user != null && user.isAuth0Token(null)) {
            //use auth0 repo to refresh tokens
            Timber.d("(+): UserRepository: (refreshTokens { })")
             // The class's simple name is passed as the caller tag. Both outcomes call runWhenDone
             // with the current user's token read after the refresh, not the token of the user
             // argument.
             Auth0.auth0.refreshTokens.refreshTokens(javaClass.simpleName) { success: Boolean, ex: AuthorizationException? ->
                Timber.d("(+): refreshToken: $success")
                if (success) {
                    Eventing.logEventAction("/tokenrefresh/success")
                    liveData.postValue(ApiResponse.success(null))
                } else {
                    EventTrackingManager.refreshTokenFail(ex)
                    liveData.postValue(
                        ApiResponse.error(
                            ApiError(
                                SessionExpiredException()
                            )
                        )
                    )
                 }
                runWhenDone(User.currentUser?.authToken)
            }
        } else if (user != null) {
            //we have a token we were given
            val authToken: AuthToken? = user.authToken
            if (authToken != null) {
                Eventing.logEventAction("/tokenrefresh/start")
                // refreshAuthToken may return null instead of a Single, in which case nothing is
                // subscribed below.
                val authEnvelopeSingle =
                    authTokenHelper.refreshAuthToken(authToken)
                val subscribe =
                    authEnvelopeSingle?.subscribeBy(
                        onError = {
                            EventTrackingManager.refreshTokenFail(it)
                            liveData.postValue(ApiResponse.error(ApiError(SessionExpiredException())))
                            runWhenDone(null)
                        },
                        onSuccess = { refreshedAuthToken ->
                            user.updateToken(refreshedAuthToken)
                            Eventing.logEventAction("/tokenrefresh/success")
                            liveData.postValue(ApiResponse.success(null))
                            runWhenDone(refreshedAuthToken)
                        })
                // addTo is skipped only when subscribe is null, meaning no Single was produced.
                // runWhenDone(null) then still fires so callers waiting on it get an answer,
                // though liveData receives no value.
                if (subscribe?.addTo(compositeDisposable) == null) {
                    runWhenDone(null)
                }
            }
        }

        return liveData
    }

    /**
     * Relays the first emission of the Algolia key request and then detaches, so later emissions
     * from that source are ignored.
     */
    fun fetchAlgoliaToken(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseAlgoliaAuthKey>?> {
        val liveData =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseAlgoliaAuthKey>?>(lifeCycleScope)

        val apiResponse = authTokenHelper.fetchAlgoliaToken()
        liveData.addSource(apiResponse) {
            liveData.removeSource(apiResponse)
            liveData.postValue(it)
        }

        return liveData
    }

    /**
     * Suspends on the checker and returns its raw Retrofit Response, leaving status handling to
     * the caller.
     */
    suspend fun checkEmailStatus(email: String?): Response<AuthEmailStatus?> =
        emailStatusCheckHelper.checkEmailStatus(email)

    /**
     * Sends the new email and changes the current user's email only on status 200 when the
     * returned user has an email. The parsed response is handed to callBack from the ioScope
     * coroutine.
     */
    fun updateEmail(email: String, callBack: (UpdateEmailResponse) -> Unit) {
        common.CoroutineScope.ioScope.launch {
            val responseStr = api.user.updateEmail(email)

            try {
                val updateEmailResponse =
                    format.decodeFromString<UpdateEmailResponse>(responseStr)
                if (updateEmailResponse.status != null && updateEmailResponse.status == 200) {
                    val updatedEmail = updateEmailResponse.user?.email
                    if (updatedEmail != null) {
                        Timber.d("email updated successfully, new email $updatedEmail ")
                        User.currentUser?.setEmail(updatedEmail)
                    }
                }
                callBack(updateEmailResponse)
            } catch (ex: Exception) {
                // A decoding failure becomes a locally built status 400 with errorCode
                // "deserialization-error" and the exception message. Callers can then handle it
                // like any other error response.
                val updateEmailResponse = UpdateEmailResponse().apply {
                    status = 400
                    errorCode = "deserialization-error"
                    developerMessage = " ${ex.message}"
                }
                callBack(updateEmailResponse)
            }
        }
    }

    /**
     * Submits new phone in E.164 to API. Like [updateEmail], emits [UpdateEmailResponse].
     */
    fun updatePhoneNumber(phoneE164: String, callBack: (UpdateEmailResponse) -> Unit) {
        common.CoroutineScope.ioScope.launch {
            val responseStr = api.user.updatePhoneNumber(phoneE164)
            try {
                val updatePhoneResponse =
                    format.decodeFromString<UpdateEmailResponse>(responseStr)
                // Unlike updateEmail, a 200 here changes no local user state; the update is only
                // logged.
                if (updatePhoneResponse.status != null && updatePhoneResponse.status == 200) {
                    Timber.d("phone update accepted by API (user payload: ${updatePhoneResponse.user != null})")
                }
                callBack(updatePhoneResponse)
            } catch (ex: Exception) {
                val updatePhoneResponse = UpdateEmailResponse().apply {
                    status = 400
                    errorCode = "deserialization-error"
                    developerMessage = " ${ex.message}"
                }
                callBack(updatePhoneResponse)
            }
        }
    }

    /**
     * Decodes the reply as models.ApiResponse<String> and passes it on with no local state change.
     * The default callBack discards the result.
     */
    fun updatePassword(newPassword: String, currentPassword: String, callBack: (models.ApiResponse<String>) -> Unit = { })
    {
        common.CoroutineScope.ioScope.launch {
            val responseStr = api.user.updatePassword(newPassword, currentPassword)
            try {
                val apiResponse = format.decodeFromString<models.ApiResponse<String>>(responseStr)
                callBack(apiResponse)
            } catch (ex: Exception) {
                val updatePasswordResponse = models.ApiResponse<String>(status = 400, errorCode = "deserialization-error", developerMessage = " ${ex.message}")
                callBack(updatePasswordResponse)
            }
        }
    }

    /**
     * Same decode-and-callback pattern as updatePassword, except that the raw response is logged
     * before decoding.
     */
    fun forgotPassword(email: String, callBack: (models.ApiResponse<String>) -> Unit = { })
    {
        common.CoroutineScope.ioScope.launch {
            val response = api.user.forgotPassword(email)
            Timber.d("UserRepository -> forgotPassword() -> $response")
            try {
                val apiResponse = format.decodeFromString<models.ApiResponse<String>>(response)
                callBack(apiResponse)
            } catch (ex: Exception) {
                val updatePasswordResponse =
                    models.ApiResponse<String>(status = 400, errorCode = "deserialization-error", developerMessage = " ${ex.message}")
                callBack(updatePasswordResponse)
            }
        }
    }

    /**
     * Builds a GDPR request of type "erasure" and sends it. The decoded reply is wrapped in a
     * response whose status 201 is set here, not read from the server, and any decode failure
     * becomes status 400.
     */
    fun requestAccountDelete(callBack: (models.ApiResponse<GDPRDataRequest>) -> Unit = { })
    {
        common.CoroutineScope.ioScope.launch {
            val param = format.encodeToString(GDPRDataRequest(RequestType("erasure")))
            val response = api.user.requestAccountDeletion(param)
            try {
                callBack(models.ApiResponse(data = format.decodeFromString<GDPRDataRequest>(response), status = 201))
            } catch (ex: Exception) {
                val updatePasswordResponse =
                    models.ApiResponse<GDPRDataRequest>(status = 400, errorCode = "deserialization-error", developerMessage = " ${ex.message}")
                callBack(updatePasswordResponse)
            }
        }
    }

    /**
     * Same flow as requestAccountDelete but with request type "access". The 201 status is likewise
     * set locally.
     */
    fun sendDataAccessRequest(callBack: (models.ApiResponse<GDPRDataRequest>) -> Unit = { })
    {
        common.CoroutineScope.ioScope.launch {
            val param = format.encodeToString(GDPRDataRequest(RequestType("access")))
            val response = api.user.requestAccountDeletion(param)
            try {
                callBack(models.ApiResponse(data = format.decodeFromString<GDPRDataRequest>(response), status = 201))
            } catch (ex: Exception) {
                val updatePasswordResponse =
                    models.ApiResponse<GDPRDataRequest>(status = 400, errorCode = "deserialization-error", developerMessage = " ${ex.message}")
                callBack(updatePasswordResponse)
            }
        }
    }

    companion object {
        /**
         * Compared against the errorCode of a failed sign-up so it can be turned into
         * EmailIsAlreadyExistsException.
         */
        const val ACCOUNT_ALREADY_EXISTS_ERROR = "account-already-exists"

        /**
         * A null response logs nothing. A failure logs signUpFailed with its ApiError. A success
         * sets the Eventing user from User.currentUser and logs signUpSuccess with the Auth0 login
         * type. partnerAttribution runs for any non-null response.
         */
        fun emitEventsSignUp(response: ApiResponse<*>?) {
            response?.let {
                if (it.isNotSuccessful()) {
                    EventTrackingManager.signUpFailed(
                        "/auth/onboard/signup/fail",
                        response.apiError
                    )
                } else {
                    val loginType: String = Auth0.auth0.loginType.eventValue
                    Eventing.setUser(User.currentUser?.userId)
                    EventTrackingManager.signUpSuccess(
                        "/auth/onboard/signup/success",
                        loginType,
                        true
                    )
                }
                EventTrackingManager.partnerAttribution()
            }
        }

        /**
         * Failures attach a JSON with the isAuth0Login flag, the error and exception messages, and
         * at most the first 10 stack frames of the ApiException. Successes read User.currentUser,
         * so call this after the user has been set.
         */
        fun emitEventsLogin(response: ApiResponse<*>?, isAuth0Login: Boolean = false) {
            response?.let {
                if (it.isNotSuccessful()) {
                    val type = Auth0.auth0.loginType.eventValue
                    EventTrackingManager.loginFailed(
                        type,
                        response.apiError,
                        JSONObject().apply {
                            put("is-auth0-login", isAuth0Login)
                            put("error-message", response.apiError?.errorMessage)
                            put("exception-message", response.apiError?.apiException?.message)
                            put("stack-trace-partial", response.apiError?.apiException?.stackTrace?.take(10))
                        }
                    )
                } else {
                    Eventing.setUser(User.currentUser?.userId)
                    val email = User.currentUser?.email ?: ""
                    val loginType0 = Auth0.auth0.loginType.eventValue
                    EventTrackingManager.loginSuccess(loginType0,
                        true,
                        JSONObject().apply {
                        put("is-auth0-login", true)
                        put("is-auth0-token", Shortcuts.isUserAuth0())
                    })
                    // The email goes to Braze only for users Shortcuts does not mark as Auth0. If
                    // the current user has no email, an empty string is sent.
                    if (!Shortcuts.isUserAuth0()) {
                        RsBrazeManager.setUserEmail(email)
                    }
                }
            }
        }
    }
}
