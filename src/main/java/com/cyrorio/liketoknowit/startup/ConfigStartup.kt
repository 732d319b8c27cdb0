package com.cyrorio.liketoknowit.startup

import android.content.Context
import android.os.Build
import android.os.SystemClock

import applicationstorage.ApplicationStorage

import com.google.common.annotations.VisibleForTesting
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.ClientFactoryOkHttpInterceptor
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup

import common.ConfigSettings
import common.Localize
import common.Repo
import common.api.Api
import common.api.BuildConfig

import okhttp3.Request

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent

import timber.log.Timber

class ConfigStartup : AndroidStartup<Boolean>(), KoinComponent {

    private val applicationStorage: ApplicationStorage by inject()
    private val repo: Repo by inject()
    private val api: Api by inject()

    /**
     * Runs off the main thread (see [callCreateOnMainThread]); returns false if any step throws.
     */
    override fun create(context: Context): Boolean {
        var success = false
        val start = SystemClock.elapsedRealtime()
        try {
            applicationStorage.setIsDebug("release")
            ConfigSettings.configCountryCode = IsFeatureFlag.returnLocaleFromFeatureFlag()
            Timber.d("startup: ConfigStartup() started")
            repo.onConsoleLog = { tag, string ->
                // RECS-DEMO output is printed in chunks without truncating; each chunk is its own
                // logcat line with the same tag.
                if (tag == "RECS-DEMO") {
                    chunkForLogcat(string, MAX_CONSOLE_LOG_CHARS).forEach { chunk ->
                        Timber.tag(tag).d(chunk)
                    }
                } else {
                    // Everything else is capped at MAX_CONSOLE_LOG_CHARS.
                    val safeLog = if (string.length > MAX_CONSOLE_LOG_CHARS) {
                        string.take(MAX_CONSOLE_LOG_CHARS) +
                            "... [truncated; original length=${string.length} chars]"
                    } else {
                        string
                    }
                    Timber.d("$tag:$safeLog")
                }
            }
            repo.onConsoleError = { tag, throwable ->
                val i = tag.indexOf(':')
                if (i > 0) {
                    Timber
                        .tag(tag.substring(0, i).trim())
                        .e(throwable, tag.substring(i + 1).trim())
                } else {
                    Timber.tag(tag).e(throwable)
                }
            }
            // The build config has to be filled before the user agent is set and before config
            // initialization, as both read values from it.
            setBuildConfig()
            api.setUserAgent()

            Localize.changeLocale(IsFeatureFlag.returnLocaleFromFeatureFlag())

            ConfigSettings.initialize(
                "https://static.shopapp.example/ios/production/consumer/patch/v3/",
                IsFeatureFlag.useNetworkCache(),
            ) {
                Timber.d("startup: ConfigStartup() initialize complete in ${SystemClock.elapsedRealtime() - start}ms for https://static.shopapp.example/ios/production/consumer/patch/v3/")
            }
            // The refresh callback reuses the shared interceptor's 401/403 path; the request URL
            // only has to be well-formed, because no request is actually sent.
            applicationStorage.getAccount().setRefreshToken {
                // Hand a fake 403 response to the shared interceptor so it runs its 401/403 handling.
                val request: Request = Request.Builder().url("https://www.google.com").build()
                val mockResponse = ClientFactoryOkHttpInterceptor.getFakeResponse(request, 403)
                ClientFactory.okHttpInterceptor.handle401403(mockResponse)
            }
            applicationStorage.getAccount().setUserId {
                // When no user is signed in the callback yields an empty id rather than null.
                User.currentUser?.userId ?: ""
            }
            success = true
            Timber.d("startup: ConfigStartup() complete")
        } catch (e: Throwable) {
            Timber.e(e, "ConfigStartup caught exception")
        }
        return success
    }

    companion object {

        /**
         * Marks a chunk whose content continues from the previous logcat message.
         */
        const val RECS_DEMO_CONTINUATION_PREFIX = "[CONT] "

        /**
         * This companion copy of api exists because setBuildConfig is a companion member and
         * cannot reach the instance property.
         */
        val api: Api by KoinJavaComponent.inject(Api::class.java)

        /**
         * Maximum number of characters forwarded in a single console log message.
         */
        private const val MAX_CONSOLE_LOG_CHARS = 2000

        /**
         * Splits a RECS demo report into logcat-sized chunks without dropping any characters.
         *
         * Consecutive source lines are packed together (joined with `\n`) until the limit is
         * reached. Lines longer than [maxChars] are split with [splitOnIdBoundaries]; the first
         * part of such a line has no prefix, the following parts carry
         * [RECS_DEMO_CONTINUATION_PREFIX]. Other packed chunks after the first also carry
         * [RECS_DEMO_CONTINUATION_PREFIX], unless they are empty or start with an `ENGAGEMENTS ` line.
         */
        @VisibleForTesting
        internal fun chunkForLogcat(message: String, maxChars: Int): List<String> {
            val out = mutableListOf<String>()
            val acc = StringBuilder()
            var accHasContent = false

            fun flush() {
                if (accHasContent) {
                    // A packed chunk that opens with an ENGAGEMENTS line starts a new section
                    // rather than continuing one, so it is emitted without the continuation
                    // prefix.
                    val startsAtLineBoundary = acc.toString().trimStart().startsWith("ENGAGEMENTS ")
                    val accIsEmpty = acc.isEmpty()
                    val prefix = if (out.isEmpty() || startsAtLineBoundary || accIsEmpty) "" else RECS_DEMO_CONTINUATION_PREFIX
                    out += prefix + acc.toString()
                    acc.setLength(0)
                    accHasContent = false
                }
            }

            for (rawLine in message.split("\n")) {
                // Lines over maxChars bypass packing entirely and are emitted straight to out, so
                // the packing buffer must be flushed first to keep output in source order.
                if (rawLine.length > maxChars) {
                    // A line too long for any single chunk has to be force-split at chunk boundaries.
                    // First flush whatever we've accumulated so we don't lose buffered content.
                    flush()
                    // Subsequent chunks of an oversized line are themselves continuations, so they
                    // also carry the [RECS_DEMO_CONTINUATION_PREFIX].
                    splitOnIdBoundaries(rawLine, maxChars).forEachIndexed { i, part ->
                        out += (if (i == 0) "" else RECS_DEMO_CONTINUATION_PREFIX) + part
                    }
                    continue
                }
                // The joining newline counts toward the chunk length only when something is
                // already buffered, since flush never leaves a leading separator.
                val sepLen = if (accHasContent) 1 else 0
                // Any chunk emitted once out is non-empty may receive the continuation prefix in
                // flush, so its content must leave room for it.
                val chunkContentLimit = if (out.isEmpty()) maxChars else (maxChars - RECS_DEMO_CONTINUATION_PREFIX.length)
                // Flush if adding this line (with its separating "\n") would exceed the chunk limit.
                // Note: the first chunk has no "[CONT] " prepended later, so it has the full `maxChars`.
                if (accHasContent && acc.length + sepLen + rawLine.length > chunkContentLimit) flush()
                // Empty lines and `ENGAGEMENTS ` lines are never split here; any other line that
                // starts a chunk but doesn't fit a continuation chunk is split, every part marked
                // as a continuation.
                val lineChunkContentLimit = if (out.isEmpty()) maxChars else (maxChars - RECS_DEMO_CONTINUATION_PREFIX.length)
                val startsNewChunk = rawLine.isEmpty() || rawLine.trimStart().startsWith("ENGAGEMENTS ")
                // Only a line that opens a chunk is split here. Its parts are always prefixed, so
                // they are split against the reduced limit; with maxChars 2000 and a
                // 1995-character line after the first chunk, each part holds at most 1993
                // characters.
                if (!accHasContent && !startsNewChunk && rawLine.length > lineChunkContentLimit) {
                    splitOnIdBoundaries(rawLine, lineChunkContentLimit).forEach { part ->
                        out += RECS_DEMO_CONTINUATION_PREFIX + part
                    }
                } else {
                    if (accHasContent) acc.append('\n')
                    acc.append(rawLine)
                    accHasContent = true
                }
            }
            // The final buffered chunk is emitted here; an empty message yields one empty string
            // split line, so the result is a single empty chunk.
            flush()
            return out
        }

        /**
         * Splits a single very-long [line] into parts so no characters are lost: the first part has
         * at most [maxChars] characters, later parts leave room for [RECS_DEMO_CONTINUATION_PREFIX].
         * Preferentially breaks after ", " so parts end on token boundaries; only falls back to a
         * hard character-count split when a single token is itself longer than the budget. A line
         * with no ", " at all always uses the hard split.
         */
        private fun splitOnIdBoundaries(line: String, maxChars: Int): List<String> {
            // Parts after the first carry the prefix, so they get 7 fewer characters; with
            // maxChars 2000 the first part may hold 2000 and later ones 1993.
            val contentBudget = maxChars - RECS_DEMO_CONTINUATION_PREFIX.length
            // A line that already fits is returned whole and unsplit, even from the chunkForLogcat
            // path that split it against a smaller limit.
            if (line.length <= maxChars) return listOf(line)
            val out = mutableListOf<String>()
            val acc = StringBuilder()
            fun budgetFor(isFirstPart: Boolean) = if (isFirstPart) maxChars else contentBudget
            for (token in line.split(", ")) {
                val sepLen = if (acc.isEmpty()) 0 else 2
                // A single token that's wider than the budget can't ever fit on one chunk —
                // hard-split it so we still satisfy the budget instead of blowing through it.
                val budget = budgetFor(out.isEmpty())
                // A token is kept whole by starting a new part whenever it, plus its ", "
                // separator, would overflow the current part's budget.
                if (acc.isNotEmpty() && acc.length + sepLen + token.length > budget) {
                    out += acc.toString()
                    acc.setLength(0)
                }
                // The budget is recomputed because the flush above may have turned the next part
                // from the first into a later one.
                val budgetAfterFlush = budgetFor(out.isEmpty())
                if (acc.isEmpty() && token.length > budgetAfterFlush) {
                    var remaining = token
                    // Each hard-split slice is sized for its own position, so the first slice may
                    // use maxChars and later ones contentBudget; the leftover stays buffered so
                    // following tokens can pack onto it.
                    while (remaining.length > budgetFor(out.isEmpty())) {
                        val chunkSize = budgetFor(out.isEmpty())
                        out += remaining.take(chunkSize)
                        remaining = remaining.drop(chunkSize)
                    }
                    acc.append(remaining)
                } else {
                    if (acc.isNotEmpty()) acc.append(", ")
                    acc.append(token)
                }
            }
            // The trailing part is kept whenever it has any characters, so no input text is lost.
            if (acc.isNotEmpty()) out += acc.toString()
            return out
        }

        fun setBuildConfig(): BuildConfig {
            return api.buildConfig.apply {
                IS_DEBUG = false
                APPLICATION_ID = "com.cyrorio.liketoknowit"
                BUILD_TYPE = "release"
                VERSION_CODE = 16452
                VERSION_NAME = "6.14.0.16452"
                // API endpoints
                API_AUTH_URL = "https://auth.shopapp.example"
                API_URL = "https://api-gateway.creatorhub.example/api/shop/v2/"
                API_URL_BASE = "https://api-gateway.creatorhub.example/api/shop/"
                API_URL_BASE_STRIPPED = "https://api-gateway.creatorhub.example/api/"
                API_BRAND_PROFILE_URL = "https://tyk-gateway.creatorhub.example/api/"
                API_DISCOVERY_URL = "https://prod-tyk-gateway-v3.creatorhub.example/api/"
                API_URL_ALGOLIA1 = "https://YOUR_ALGOLIA_APP_ID-dsn.algolia.net/1/indexes/"
                API_URL_ANALYTICS = "https://prod-api-gateway.creatorhub.example/analytics/"
                API_URL_CREATOR_ANALYTICS = "https://prod-api-gateway.creatorhub.example/api/creator-analytics/v1/"
                API_URL_POST_ANALYTICS = "https://api-gateway.creatorhub.example/api/creator-analytics/public/v1/"
                API_URL_CO_API_V1 = "https://prod-api-gateway.creatorhub.example/api/co-api/v1/"
                API_URL_CO_API_V2 = "https://prod-api-gateway.creatorhub.example/api/co-api/v2/"
                API_URL_SHOPPING_V1 = "https://prod-api-gateway.creatorhub.example/api/shopping/v1/"
                API_URL_V3 = "https://api-gateway.creatorhub.example/api/shop/v3/"
                API_URL_LTK_WEB_V1 = "https://prod-api-gateway.creatorhub.example/api/shop-web/v1/"
                API_URL_PUB_V1 = "https://prod-api-gateway.creatorhub.example/api/pub/v1/"
                API_URL_V1 = "https://prod-api-gateway.creatorhub.example/api/shop/v1/"
                API_URL_NEW_SCHEME_REDIRECT_V1 = "https://on.shoplinks.example/api/v1/"
                API_URL_NEW_SCHEME_REDIRECT_V2_LINK_SOURCES = "https://on.shoplinks.example/api/v2/"
                CONFIG_API_URL = "https://static.shopapp.example/ios/production/consumer/patch/v3/"
                INFLUENCER_CONFIG_API_URL = "https://static.shopapp.example/ios/production/publisher/patch/v1/"
                FILES_AUTHORITY = "com.cyrorio.liketoknowit.shareprovider"
                FINGERPRINT_API_URL = "https://api-gateway.creatorhub.example/api/shop/v2/links/search/"
                INFLUENCER_LOGIN_URL = "https://auth.creatorhub.example/login"
                LINK_NINJA_JS_URL = "https://ln-rules.creatorhub.example/bookmarklet.js"
                PRIVACY_SERVICE_URL = "https://api-gateway.creatorhub.example/rs/v2"
                CYRORIO_CLIENT_ID = AppSecrets.fetchProperty("CYRORIO_CLIENT_ID")
                CYRORIO_CLIENT_SECRET = AppSecrets.fetchProperty("CYRORIO_CLIENT_SECRET")
                SEND_WALMART_PIXEL = "productionPixel"
                KTOR_VERSION = "2.2.4"
                SDK_VERSION = Build.VERSION.SDK_INT.toString()
                APP_VERSION = "6.14.0.16452"
                API_CREATOR_ACCOUNTS_SERVICE = "https://api-gateway.creatorhub.example/api/creator-account-service/v1/"
                SEARCH_ASSIST_SERVICE_URL = "https://prod-tyk.creatorhub.example/api/search_assistance/v3"
                API_URL_PUB_V2 = "https://prod-api-gateway.creatorhub.example/api/pub/v2/"
            }
        }
    }

    @VisibleForTesting
    fun testBuildConfig() = setBuildConfig()

    /**
     * Runs only after OpenFeatureStartup, since the locale and network-cache values here are read
     * from feature flags.
     */
    override fun dependencies(): List<Class<out Startup<*>>> = listOf(OpenFeatureStartup::class.java)

    override fun callCreateOnMainThread() = false

    /**
     * The main thread does not block on this step; code needing the config must not assume it has
     * finished.
     */
    override fun waitOnMainThread() = false

}
