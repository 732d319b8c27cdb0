/*
 * Adds a User-Agent header to each request that passes through the returned interceptor, and on a
 * 401 or 403 reply tries to refresh the user's tokens before handing the reply back. The 401/403
 * handling runs under one shared lock and blocks the OkHttp thread: it may first speed up the
 * token refresh poll and wait for it, then asks Auth0 to refresh. runBlocking plus
 * suspendCoroutine turn the coroutine-based waits into blocking calls, and in the refresh a
 * timeout coroutine races the refresh callback. Each request and response is then stored as the
 * latest pair, and the last ten for the profiles endpoint go into lists held in the companion.
 */
package com.cyrorio.liketoknowit.account.auth0.network

import android.annotation.SuppressLint
import android.os.Build
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.pollsandmonitors.RefreshTokensPoll
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import common.api.Api
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttp
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/*
 * Builds the OkHttp interceptor that adds the User-Agent header to every request
 * and refreshes the user's tokens when a request comes back with 401 or 403.
 */
@SuppressLint("BinaryOperationInTimber")
class ClientFactoryOkHttpInterceptor : KoinComponent {
    /**
     * Injected through Koin on first access; only used to build the User-Agent value.
     */
    private val api: Api by inject()

    companion object {
        private const val MAX_PROFILES_IN_LIST = 10
        private const val PROFILES_ENDPOINT = "api/pub/v2/profiles/"
        // These lists live in the companion, so every interceptor instance writes to the same two
        // lists, each capped at MAX_PROFILES_IN_LIST.
        private val profilesRequests = mutableListOf<Request>()
        private val profilesResponses = mutableListOf<Response>()

        fun getProfilesRequests() = profilesRequests
        fun getProfilesResponses() = profilesResponses


        // The default code 963 lies outside 200..299, so isSuccessful is false, but it is neither
        // 401 nor 403, so the interceptor never starts token handling for it.
        fun getFakeResponse(request: Request, code: Int = 963): Response {
            return Response.Builder()
                    .code(code)
                    .body("fake response".toResponseBody(null))
                    .protocol(Protocol.HTTP_2)
                    .message("Fake response")
                    .request(request) //response.request
                    .build()
        }
    } // eof C_O


    /*
     * Debug switch: when set, the next request is answered with a fake response and
     * the current user's token is expired. It resets itself after one use.
     */
    var isTesting403 = false

    var doNotQueueNextRequest: Boolean = false
    internal var isAccelerating: Boolean = false

    /**
     * Placeholders so the profileRequest and profileResponse getters return a value before any
     * request has run.
     */
    private var _request = Request.Builder().url("https://www.google.com").build()
    private var _response = getFakeResponse(_request, 200)
    private val syncObj = Object()  // serializes the 401/403 handling across requests

    private val activityBadRequestCount = Activity401403Count()
    /**
     * Pairs an activity name with a count; the count is reported only for that exact name.
     */
    private class Activity401403Count(var activity: String = "", var count: Int = 0)
    internal var hasReturnedFromRefreshTokens = false
    fun clearActivityBadRequestCount() {
        activityBadRequestCount.activity = ""
        activityBadRequestCount.count = 0
    }
    fun activityBadRequestCountFor(name: String): Int {
        // Any name that KotlinExtensions.eq does not match to the stored activity yields 0,
        // including after clearActivityBadRequestCount.
        return if (with(KotlinExtensions) { name.eq(activityBadRequestCount.activity) }) {
            activityBadRequestCount.count
        } else 0
    }


    var profileRequest: Request
        set (r) {
            _request = r

            // Every request becomes the latest one, but only profiles URLs enter the list; e.g.
            // with ten held, an eleventh drops index 0 first, so the list keeps the newest ten in
            // arrival order.
            if (_request.url.toString().contains(PROFILES_ENDPOINT)) {
                if (profilesRequests.size >= MAX_PROFILES_IN_LIST) {
                    profilesRequests.removeAt(0)
                }
                profilesRequests.add(_request)
            }
        }
        get () { return _request }

    var profileResponse: Response
        set (r) {
            _response = r

            // Matching uses the request attached to the response, not the stored _request.
            if (_response.request.url.toString().contains(PROFILES_ENDPOINT)) {
                if (profilesResponses.size >= MAX_PROFILES_IN_LIST) {
                    profilesResponses.removeAt(0)
                }
                profilesResponses.add(_response)
            }

        }
        get () {
            return _response
        }


    // resolved on first use and cached
    private var okHttpVersion: String? = null
    private fun getOkHttpVersion(): String {
        return if (okHttpVersion != null) okHttpVersion!! else {
            okHttpVersion = OkHttp::class.java.simpleName
            okHttpVersion!!
        }
    }

    private fun getRequestResponse(chain: Interceptor.Chain): Pair<Request, Response> {
        // The debug branch never reaches the network: it returns the placeholder pair and sets the
        // flag back to false, so only one call is faked.
        if (isTesting403) {
            // only fake a single request
            isTesting403 = false

            Auth0.auth0.isAuth0Busy = false
            // expire the current user's token to simulate the failure
            val cu: User? = User.currentUser
            if (cu != null) {
                cu.expireTokenDestructive((cu.authToken ?: AuthToken()))
            }
            return Pair(fakeRequest, fakeResponse)
        }

        // The header goes on a copy built from the chain's request; the original request is left
        // unchanged.
        val request = addUserAgentHeader(chain.request().newBuilder()).build()
        return try {
            val response = chain.proceed(request)
            Pair(request, response)
        } catch (ex: Exception) {
            // SPECIFICALLY NON-BLOCKING, SMALL SILENT ERROR, CAN'T ASSIGN RESPONSE FROM CHAIN
            Timber.e("can't assign response from chain")
            // Any exception from the chain is swallowed here, so the caller gets the 963
            // placeholder instead of an error.
            Pair(fakeRequest, fakeResponse)
        }
    }

    private fun addUserAgentHeader(requestBuilder: Request.Builder): Request.Builder {
        return requestBuilder.addHeader(
                "User-Agent",
                api.getUserAgent(getOkHttpVersion(), Build.VERSION.SDK_INT.toString(), "6.14.0.16452"))
    }

    private val fakeRequest = Request.Builder().url("https://www.google.com").build()
    private val fakeResponse = getFakeResponse(fakeRequest)

    fun createOkHttpRetryInterceptor(): Interceptor {
        return Interceptor { chain ->
            val (request, response) = getRequestResponse(chain)

            try {
                // Only unsuccessful replies take the lock, so a thread blocked in the refresh
                // waits below holds up every other failing reply until it finishes.
                if (!response.isSuccessful) {
                    synchronized(syncObj) {
                        if (response.code == 401 || response.code == 403) {
                            // The return value is discarded; the interceptor returns the original
                            // response in every case.
                            handle401403(response)
                        }
                    }
                }
            } // eof try {...}
            catch (ignore: Throwable) {
            }

            // Stored after any refresh attempt, so the latest pair reflects this call even when
            // tokens were refreshed.
            profileRequest = request
            profileResponse = response

            response
        }
    } // eof createOkHttpRetryInterceptor()


    fun handle401403(response: Response): Response {
        // while stuck, speed up the refresh poll; a timed-out wait after auth0 went busy skips the ready check
        var isAcceleratedPastBusy = false
        if (Shortcuts.isStuck()) {
            val startTime = System.currentTimeMillis()
            // E.g. a wait starting at 1000 ms that times out while the busy timestamp is 900 gives
            // true and skips the ready check; if busy was set at 1200, during the wait, it gives
            // false.
            isAcceleratedPastBusy = accelerateRefreshPollAndWait() && Auth0.auth0.isAuth0BusyTimestamp < startTime
        }
        if (!isAcceleratedPastBusy && !Shortcuts.isReadyToRefreshTokens()) {
            return response
        }
        // A refresh is requested only when a user is logged in and their token is expired or
        // almost expired; otherwise the response passes through untouched.
        return if (Shortcuts.isUserLoggedInAndExpiredOrAlmostExpired()) {
            refreshTokens(response)
        } else {
            response
        }
    } // eof handle401403()

    // Starts the token refresh poll if needed and blocks until it is no longer stuck.
    // Returns true when the wait timed out.
    private fun accelerateRefreshPollAndWait(): Boolean {
        // Guard against overlapping calls: a second caller gets false at once and does not wait.
        return if (isAccelerating) {
            false
        } else {
            isAccelerating = true
            var isTimedOut = false

            // Blocks the calling thread until the launched coroutine resumes the continuation
            // after the wait.
            runBlocking(Dispatchers.IO) {
                suspendCoroutine<Unit> { cont ->
                    launch {
                        // The poll is started only when it is not already stuck processing, with
                        // the runBlocking scope as its scope.
                        if (!RefreshTokensPoll.isProcessingStuck()) {
                            RefreshTokensPoll.startTokenRefreshPollIfNotActive(this)
                        }

                        isTimedOut = waitForIsStuck()
                        isAccelerating = false
                        cont.resume(Unit)
                    }
                }
            }

            isTimedOut
        }
    } // eof accelerateRefreshPoll()

    internal suspend fun waitForIsStuck(): Boolean {
        // With no latest activity the wait is skipped and reported as not timed out.
        val currentActivity = RsApplication.appBase.latestActivity ?: return false

        var isTimedOut = false

        // poll every 250 ms for up to 2750 ms
        var waitTimeBudget: Long = 5500 / 2
        // 2750 ms gives at most 11 rounds; if the budget reaches 0 the result is timed out even
        // when being stuck cleared during the last delay.
        while (Shortcuts.isStuck() && waitTimeBudget > 0) {
            waitTimeBudget -= 250
            delay(250)
        } // eoWhile
        if (waitTimeBudget <= 0) {
            isTimedOut = true
        }
        return isTimedOut
    } // eofWaitForIsStuck()

    // Resumes the refresh wait with the original response after about 3 seconds (60 cycles of 50 ms)
    // unless the refresh has returned before that.
    private fun setRefreshTimeout(cont: Continuation<Response>, response: Response) {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        var numberOfCycles: Long = 60
        val cycleDelay = 50L // ms
        scope.launch {
            // The post-decrement allows 60 delays, about 3000 ms; hasReturnedFromRefreshTokens
            // ends the wait early, and either way the continuation is resumed with the original
            // response.
            while (numberOfCycles-- > 0 && !hasReturnedFromRefreshTokens) {
                delay(cycleDelay)
            }
            tryContinue(cont, response)
        } // eof CoroutineScope(SupervisorJob + IO)
    }

    private fun refreshTokens(response: Response): Response {
        // Both the timeout and the refresh callback resume with the same response, and whichever
        // comes first wins; the later resume throws and is only logged.
        return runBlocking(Dispatchers.IO) {
            suspendCoroutine<Response> { cont ->
                Auth0.auth0.clearAuth0Busy()

                // Reset before the timeout starts so that a flag left over from an earlier refresh
                // does not end this wait at once.
                hasReturnedFromRefreshTokens = false

                setRefreshTimeout(cont, response)

                // The callback sets the flag so the timeout loop stops, then resumes from a
                // coroutine launched in the runBlocking scope.
                Auth0.auth0.refreshTokens.refreshTokens(this.javaClass.simpleName) { _, _ ->

                    hasReturnedFromRefreshTokens = true

                    launch {
                        try {
                            cont.resumeWith(Result.success(response))

                        } catch (e: Exception) {
                            Timber.d("intercept: (+): refreshTokens() could not cont.resume(tryAgain), ${e.message}")
                        }
                    }
                }
            } // eof suspendCoroutine
        } // end of runBlocking

    } // eof refreshTokens()



    // Resumes the refresh wait; a continuation that was already resumed is only logged.
    internal fun tryContinue(cont: Continuation<Response>, response: Response) {
        try {
            // Resuming a continuation a second time throws IllegalStateException, which the catch
            // turns into a debug log.
            cont.resumeWith(Result.success(response))
        } catch (e: Exception) {
            Timber.d("intercept: (+): already resumed in waitForRefresh(), ${e.message}")
        }
    }

} // eo_C
