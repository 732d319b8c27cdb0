/*
 * Exercises both HTTP stacks of the data layer against a MockWebServer. One is the Ktor-based Api
 * from Koin, reached through ModernCreatorAnalyticsRepo and its user and profile services. The
 * other is a Retrofit UserApiClient behind LiveDataCallAdapterFactory. Each Ktor test turns off
 * IS_DEBUG and points one base URL of the shared buildConfig at the server before its call, then
 * checks the parsed result and the request's path, method, headers and body. The Retrofit test
 * reads its LiveData through awaitValue, which idles the main looper. Koin is started before and
 * stopped after each test.
 */
package repo

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import com.cyrorio.liketoknowit.account.api.UserApiClient
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.LiveDataCallAdapterFactory
import common.api.Api
import common.models.ResponseCode
import kotlinx.coroutines.runBlocking
import models.Auth
import models.UpdateProfileRequestBody
import models.creatoranalytics.modern.FixedDateRange
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One call of each HTTP client kind against a local server: the Ktor Api behind a repository, and
 * a Retrofit interface behind the LiveData call adapter (built as ClientFactory builds its
 * LiveData clients, since ClientFactory's bases are fixed hosts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerHttpTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            // Only the storage and API modules are loaded, since the repository is constructed
            // directly by its test.
            modules(applicationStorageModule, apiModule)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun creatorAnalyticsRepoParsesPerformanceStatsServedToTheKtorClient() = runBlocking {
        GlobalContext.get().get<Api>().buildConfig.apply {
            IS_DEBUG = false
            // The base ends in a slash, so the request path is the base plus performance_stats/
            // with the range as a query, as asserted below.
            API_URL_CREATOR_ANALYTICS = server.url("/api/creator-analytics/v1/").toString()
        }
        server.enqueue(
            MockResponse().setBody(
                """{"performance_stats":{"publisher_id":7,"clicks":12,"currency":"EUR","commission":3.5},""" +
                    """"previous_period_diff":{"clicks_diff":2.0}}"""
            )
        )

        // The week range is sent as fixed_date_range=week, and the id token goes in the x-id-token
        // header.
        val result = ModernCreatorAnalyticsRepo().fetchPerformanceStats("id-token", FixedDateRange.WEEK)

        assertEquals(ResponseCode.Ok, result.responseCode)
        assertEquals(12, result.data?.performanceStats?.clicks)
        assertEquals("EUR", result.data?.performanceStats?.currency)
        // The stats and the previous-period diff are read from separate objects of the body, with
        // clicks_diff mapped to clicksDiff.
        assertEquals(2.0, result.data?.previousPeriodDiff?.clicksDiff)
        val request = server.takeRequest()
        assertEquals("/api/creator-analytics/v1/performance_stats/?fixed_date_range=week", request.path)
        assertEquals("id-token", request.getHeader("x-id-token"))
    }

    @Test
    fun accountUpdateSentWithPutCarriesTheSignedInUsersToken() = runBlocking {
        val api = GlobalContext.get().get<Api>()
        api.buildConfig.apply {
            IS_DEBUG = false
            // trimEnd drops the server URL's trailing slash, so the client's own /api/users/me/
            // path joins it without doubling the slash.
            API_AUTH_URL = server.url("/").toString().trimEnd('/')
        }
        // The saved access token is what appears as Bearer tok in the Authorization header, since
        // updateEmail takes no token itself.
        api.applicationStorage.account.saveAuth(Auth(accessToken = "tok"))
        server.enqueue(MockResponse().setBody("""{"status":200,"user":{"id":"u1","email":"new@shop.example"}}"""))

        // The answer is the raw response text, so it is checked by containment.
        val answer = api.user.updateEmail("new@shop.example")

        assertTrue(answer, answer.contains("new@shop.example"))
        val request = server.takeRequest()
        assertEquals("PUT", request.method)
        assertEquals("/api/users/me/", request.path)
        assertEquals("Bearer tok", request.getHeader("Authorization"))
        // The body carries only the email field, as compact JSON.
        assertEquals("""{"email":"new@shop.example"}""", request.body.readUtf8())
    }

    @Test
    fun profileUpdateWithNoHeaderOfItsOwnCarriesTheSignedInUsersToken() = runBlocking {
        val api = GlobalContext.get().get<Api>()
        api.buildConfig.apply {
            IS_DEBUG = false
            API_URL_PUB_V2 = server.url("/api/pub/v2/").toString()
        }
        // updateProfile is given no header of its own, so the Bearer header checked below must
        // come from this saved auth.
        api.applicationStorage.account.saveAuth(Auth(accessToken = "tok"))
        server.enqueue(MockResponse().setBody("""{"profile":{"id":"2001"}}"""))

        api.profile.updateProfile("2001", UpdateProfileRequestBody(hasActivatedChat = true), false)

        assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun retrofitLiveDataCallGivesTheParsedUserOrTheMappedApiError() {
        // Built like the app's LiveData clients but with the mock server as its base URL. Gson
        // parses the bodies, and the adapter wraps each call's result in a LiveData of
        // ApiResponse.
        val client = Retrofit.Builder()
            .client(OkHttpClient())
            .baseUrl(server.url("/api/ltk/v2/"))
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserApiClient::class.java)
        // Answers are served in call order: the user for the first call, then a 400 with an error
        // code for the second.
        server.enqueue(MockResponse().setBody("""{"user":{"id":"u1","email":"c@shop.example","has_password":true}}"""))
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error_code":"account-does-not-exist"}"""))

        val user = awaitValue(client.getUserInfo("Bearer token"))
        // Each value is awaited before the next call is made, so the requests reach the server in
        // this order and takeRequest below returns them the same way.
        val missing = awaitValue(client.forgotPassword("nobody@shop.example"))

        assertEquals(ApiResponse.Status.SUCCESS, user.status)
        assertEquals("c@shop.example", user.data?.userInfo?.email)
        assertEquals(true, user.data?.userInfo?.hasPassword)
        val userRequest = server.takeRequest()
        assertEquals("/api/users/me/", userRequest.path)
        assertEquals("Bearer token", userRequest.getHeader("Authorization"))

        assertEquals(ApiResponse.Status.ERROR, missing.status)
        assertEquals(400, missing.apiError?.code)
        assertEquals("account-does-not-exist", missing.apiError?.errorCode)
        // The error_code account-does-not-exist is mapped to AccountDoesNotExistException.
        assertTrue(missing.apiError?.apiException is AccountDoesNotExistException)
        // forgotPassword sends a form-encoded body, with @ written as %40.
        assertEquals("email=nobody%40shop.example", server.takeRequest().body.readUtf8())

        // A gateway's HTML error page is not JSON: reading its error code must not throw, and the
        // caller still gets an ERROR with the HTTP code and an empty error code.
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"))
        val outage = awaitValue(client.forgotPassword("c@shop.example"))
        assertEquals(ApiResponse.Status.ERROR, outage.status)
        assertEquals(502, outage.apiError?.code)
        assertEquals("", outage.apiError?.errorCode)
    }

    /** Observes the LiveData until the call adapter posts its one value. */
    private fun <T> awaitValue(liveData: LiveData<ApiResponse<T>>): ApiResponse<T> {
        var value: ApiResponse<T>? = null
        // The observer sets value when the main looper runs, which happens during idle() in the
        // loop below.
        liveData.observeForever { value = it }
        // This waits up to 10 s of real time, because OkHttp runs the call on its own thread and
        // the result arrives later; a single idle would return before it lands.
        val deadline = System.currentTimeMillis() + 10_000
        while (value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A value still null at the deadline fails the test with an AssertionError instead of a
        // NullPointerException.
        return value ?: throw AssertionError("no response within 10 s")
    }
}
