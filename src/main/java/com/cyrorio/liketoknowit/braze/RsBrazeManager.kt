/*
 * Owns the single Braze SDK instance and moves it between a Consumer and a Creator workspace,
 * chosen by resolvedBrazeApiKey from the user's role. Every configuration goes through
 * applyBrazeConfigurationLocked under brazeConfigureLock, which publishes Swapping and then Ready
 * on workspaceState and binds the user and push token for the new key. Before the SDK leaves the
 * Consumer key, Consumer sales-banner cards are snapshotted into memory and SharedPreferences so
 * they outlive the swap; a freshness timestamp and a prefetch throttle decide when they are
 * fetched again. Content-card refreshes are serialized on one mutex, and boot push registration is
 * deduplicated by a persisted hash of token, workspace and user.
 */
package com.cyrorio.liketoknowit.braze

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import com.braze.Braze
import com.braze.configuration.BrazeConfig
import com.braze.enums.BrazePushEventType
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.Card
import com.google.firebase.messaging.FcmTokenHelper
import com.cyrorio.liketoknowit.SplashActivity
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.braze.BrazeEventing
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.compose.activity.viewmodels.PublisherBrazeContentFeeds
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import models.SalesBannerSnapshot
import models.decodeSalesBannerSnapshots
import models.encodeSalesBannerSnapshots
import models.isTooOld
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import timber.log.Timber

/**
 * Caps the post-upgrade Consumer recovery per app version code. For example, an upgraded Creator
 * session with no snapshots warms on attempt counts 0, 1 and 2 and stops once the stored count
 * reaches 3.
 */
private const val CONSUMER_BANNER_UPGRADE_RECOVERY_MAX_ATTEMPTS = 3

/** Trimmed, non-blank Braze user id, or null. */
fun consumerBannerRecoveryUserId(sigilId: String?): String? =
    sigilId?.trim()?.takeIf { it.isNotEmpty() }

/** Returns the numeric second segment of a Firebase mobile_sdk_app_id as the push sender id, or an empty string. */
fun parseBrazeSenderIdFromMobileSdkAppId(mobileSdkAppId: String): String {
    // Example: "1:123456:android:abc" gives the segment "123456", which is all digits and is
    // returned. "1:12a4:x" fails the digit check, and an input without a colon has no second
    // segment, so both give "".
    val parsed = mobileSdkAppId.split(":").getOrNull(1)?.trim().orEmpty()
    // The isNotEmpty check is needed because all() is true for an empty string.
    return parsed.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } }.orEmpty()
}

/**
 * A session is Creator only when the user record marks a publisher and the creator toggle is
 * checked; either one false alone keeps the Consumer workspace.
 */
fun isActiveCreatorBrazeSession(isPublisherById: Boolean, isCheckedIAmACreator: Boolean): Boolean =
    isPublisherById && isCheckedIAmACreator

/** Consumer snapshots are warmed after an upgrade when a Creator session has none persisted and attempts remain. */
fun shouldWarmConsumerBannersAfterUpgrade(
    isPackageUpgrade: Boolean,
    isActiveCreatorSession: Boolean,
    hasPersistedSnapshots: Boolean,
    recoveryAttemptCount: Int,
): Boolean =
    isPackageUpgrade &&
        isActiveCreatorSession &&
        !hasPersistedSnapshots &&
        recoveryAttemptCount < CONSUMER_BANNER_UPGRADE_RECOVERY_MAX_ATTEMPTS

/**
 * All state here is process-wide. Volatile fields are written from coroutines on brazeManagerScope
 * as well as from callers' threads without holding the configure lock.
 */
object RsBrazeManager : KoinComponent {

    // Set once init() has configured Braze; later configurations swap the live SDK.
    @Volatile
    private var brazeFullyInitialized: Boolean = false

    private const val LOG = "BrazeFSM"

    @Suppress("unused")
    private const val useIosConsumerKeyProbe: Boolean = false

    const val POST_RECONFIGURE_SETTLE_USER_PULL_MS = 500L
    // Delay after a bootPush reconfigure before the push token is registered.
    private const val POST_BRAZE_RECONFIGURE_SETTLE_MS = 200L

    private const val BRAZE_NOTIFICATION_ICON = "ic_shutter_heart_vector_png"

    private const val BRAZE_CHANNEL_ID = "com_appboy_default_notification_channel"
    private const val BRAZE_NAME = "Appboy Push"
    private const val BRAZE_DESCRIPTION = "Appboy related push"
    private const val DEFAULT_BRAZE_FCM_SENDER_ID = "YOUR_FCM_SENDER_ID"

    /**
     * Boot-push dedupe uses its own prefs file. runBootPushRegistrationTask reads the hash key by
     * its literal name, so that literal must stay equal to KEY_LAST_REGISTERED_HASH.
     */
    private const val BOOT_PUSH_PREFS = "braze_boot_push"
    private const val KEY_LAST_REGISTERED_HASH = "last_registered_hash"

    /**
     * Held weakly so the manager does not keep a context alive; getContext falls back to the
     * latest activity once it is cleared.
     */
    var contextRef: WeakReference<Context>? = null
    val inAppMessageBlacklist: MutableSet<Class<SplashActivity>> = mutableSetOf(
        SplashActivity::class.java
    )

    private const val INFLUENCER_ATTRIBUTE_KEY = "is-influencer"

    /**
     * Starts 50 seconds in the past so the first refreshUnreadContentCardCache call is not
     * debounced; every configuration resets it the same way.
     */
    var lastBrazeCardRequest = Instant.now().minusSeconds(50)
    /**
     * Compose state, updated only by calculateUnreadMessageCount.
     */
    val unreadMessagesCount: MutableState<Int> = mutableIntStateOf(0)

    /**
     * Reassigned on every successful configuration. Code that can run before the first
     * configuration checks ::brazeInstance.isInitialized before using it.
     */
    lateinit var brazeInstance: Braze

    // API key of the workspace Braze is currently configured with.
    private var lastConfiguredApiKey: String? = null

    /**
     * SupervisorJob means a failing warm-up launch does not cancel the scope's other launches.
     */
    private val brazeManagerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private const val CONSUMER_BANNER_PREFS = "braze_consumer_sales_banner_cache"
    private const val KEY_CONSUMER_BANNER_SNAPSHOTS_V1 = "consumer_sales_banner_snapshots_v1"
    /**
     * Recovery attempts are counted per version code: if the stored version differs from the
     * running one, the count restarts at 0.
     */
    private const val KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_VERSION = "consumer_sales_banner_upgrade_recovery_version"
    private const val KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_ATTEMPT_COUNT = "consumer_sales_banner_upgrade_recovery_attempt_count"
    /**
     * Removed during hydration and on logout; it is never written here.
     */
    private const val LEGACY_KEY_CONSUMER_BANNER_CARDS = "consumer_sales_banner_cards"

    /**
     * 15 * 60 * 1,000 = 900,000 ms. A banner cache written more recently than that is fresh, and
     * non-forced prefetches skip it.
     */
    private const val CONSUMER_BANNER_CACHE_TTL_MS = 15 * 60 * 1_000L
    /**
     * A non-forced prefetch within 30 s of the previous attempt is dropped, even when that attempt
     * found nothing.
     */
    private const val PREFETCH_RETRY_THROTTLE_MS = 30_000L

    private const val NETWORK_REFRESH_TIMEOUT_MS = 5_000L
    private const val CONTENT_CARDS_REFRESH_TIMEOUT_MS = 15_000L

    /**
     * Prevents overlapping Consumer warm-ups. It is set with compareAndSet(false, true) before a
     * launch and cleared in finally once the warm-up ends.
     */
    internal val consumerWarmupInFlight = AtomicBoolean(false)
    /**
     * Each warm-up attempt waits at most 5 s inside a total budget of 12 s.
     */
    private const val CONSUMER_PRE_SWAP_WARMUP_ATTEMPT_MS = 5_000L
    private const val CONSUMER_PRE_SWAP_WARMUP_TIMEOUT_MS = 12_000L

    /**
     * Serializes content-card refreshes across warm-up, prefetch and fetchBrazeContentCards, so
     * their subscribe-and-request cycles never overlap.
     */
    internal val brazeContentCardsFetchMutex = Mutex()
    /**
     * Also taken by runBootPushRegistrationTask, so the two boot-push paths never register at the
     * same time.
     */
    internal val brazeBootPushMutex = Mutex()

    /**
     * The last full card list delivered by an accepted refresh. fallbackContentCards and the
     * snapshot prefer it over the SDK's own cached cards.
     */
    internal val cachedContentCards = AtomicReference<List<Card>>(emptyList())
    /**
     * Sales-banner cards from the current process only; disk hydration fills the snapshots, not
     * this list.
     */
    @Volatile internal var consumerSalesBannerCache: List<Card> = emptyList()
    @Volatile internal var consumerSalesBannerSnapshots: List<SalesBannerSnapshot> = emptyList()
    /**
     * Makes disk hydration run once. Logout resets it so the next read loads again, and a
     * successful persist sets it because memory then matches disk.
     */
    @Volatile private var consumerBannerCacheHydratedFromDisk: Boolean = false

    /**
     * Epoch millis of the last non-skipped prefetch; 0 disables the throttle.
     */
    @Volatile private var lastPrefetchAttemptAt: Long = 0L

    // Whether the last consumer prefetch produced no sales-banner cards.
    @Volatile internal var lastPrefetchReturnedZeroBanners: Boolean = false

    /**
     * Moves from Uninitialized to Ready on the first configuration, and through Swapping on later
     * ones.
     */
    private val _workspaceState =
        MutableStateFlow<BrazeWorkspaceState>(BrazeWorkspaceState.Uninitialized)
    val workspaceState: StateFlow<BrazeWorkspaceState> = _workspaceState.asStateFlow()

    /**
     * Null while Uninitialized or Swapping.
     */
    fun currentWorkspace(): BrazeWorkspace? =
        (_workspaceState.value as? BrazeWorkspaceState.Ready)?.workspace

    /**
     * Suspends until the flow holds Ready. It returns at once when the flow is already Ready,
     * because a StateFlow replays its current value.
     */
    suspend fun awaitReady(): BrazeWorkspace =
        workspaceState
            .filterIsInstance<BrazeWorkspaceState.Ready>()
            .first()
            .workspace

    /**
     * Prefers the weakly held application context, otherwise the latest activity; any exception
     * while reading also falls back to the activity. The result may be null.
     */
    private fun getContext(): Context? {
        return try {
            contextRef?.get() ?: RsApplication.appBase.latestActivity
        } catch (exception: Exception) {
            RsApplication.appBase.latestActivity
        }
    }

    /**
     * Order matters here. The banner cache is hydrated before the recovery check because that
     * check looks for persisted snapshots, and a successful recovery check wipes Braze data before
     * the first configure.
     */
    fun init(context: Context) {
        val appContext = context.applicationContext
        contextRef = WeakReference(appContext)
        createBrazeNotificationChannel()
        hydrateConsumerSalesBannerCacheIfNeeded()

        // When true, the first configuration targets the Consumer key even for a Creator session,
        // and recovery is scheduled only after init completes.
        val resetBrazeIdentityForConsumerRecovery =
            shouldRecoverConsumerBannersAfterUpgrade(appContext) &&
                resetBrazeForConsumerRecovery(appContext)

        synchronized(brazeConfigureLock) {
            applyBrazeConfigurationLocked(
                appContext = appContext,
                apiKey = if (resetBrazeIdentityForConsumerRecovery) consumerBrazeApiKey() else resolvedBrazeApiKey(),
                allowCreatorConsumerBannerRecovery = resetBrazeIdentityForConsumerRecovery
            )
        }

        // Installed after the first configuration; every Braze push is built through this factory.
        Braze.customBrazeNotificationFactory = RsBrazeNotificationFactory()
        Braze.getInstance(appContext).subscribeToPushNotificationEvents { brazeEvent ->
            val eventType = brazeEvent.eventType
            val payload = brazeEvent.notificationPayload
            Timber.d("RsBrazeManager-> Braze push received $eventType Payload: $payload")

            // Only opened notifications that carry a deep link reach event tracking; other push
            // events are only logged.
            if (brazeEvent.eventType == BrazePushEventType.NOTIFICATION_OPENED) {
                payload.deeplink?.let { EventTrackingManager.logNotificationEvent(it) }
            }
        }

        // Set only after the first configure. That first configure therefore ran without the
        // disable/enable cycle and without publishing Swapping.
        brazeFullyInitialized = true

        // Scheduled last, because the scheduled launch reconfigures, and a reconfigure must see
        // brazeFullyInitialized as true to swap the live SDK.
        if (resetBrazeIdentityForConsumerRecovery) {
            scheduleConsumerBannerUpgradeRecovery()
        }
    }

    /**
     * Returns false when wiping fails. That makes init skip both the Creator-session Consumer
     * configuration and the recovery launch.
     */
    private fun resetBrazeForConsumerRecovery(appContext: Context): Boolean =
        runCatching {
            Braze.wipeData(appContext)
            Timber.e("$LOG: ANDROID-1834 cleared retained Braze identity before Consumer recovery")
        }.onFailure { error ->
            Timber.e(error, "$LOG: ANDROID-1834 Braze identity reset failed; skipping Consumer recovery")
        }.isSuccess

    /**
     * Returns true only when the shared rule says to warm. In that case the new attempt count is
     * recorded before returning.
     */
    private fun shouldRecoverConsumerBannersAfterUpgrade(appContext: Context): Boolean {
        val prefs = consumerSalesBannerPrefs() ?: return false
        val packageInfo = runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        }.getOrNull() ?: return false
        // Version code of this build.
        val appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
        // Example: a stored version of 42 with count 2, running 42, gives count 2; running 43
        // gives 0 and starts a fresh set of attempts.
        val recoveryAttemptCount =
            if (prefs.getInt(KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_VERSION, 0) == appVersionCode) {
                prefs.getInt(KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_ATTEMPT_COUNT, 0)
            } else {
                0
            }

        // An upgrade is inferred when the last update time is later than the first install time;
        // on a fresh install the two are equal.
        val shouldWarmConsumerBanners = shouldWarmConsumerBannersAfterUpgrade(
            isPackageUpgrade = packageInfo.lastUpdateTime > packageInfo.firstInstallTime,
            isActiveCreatorSession = isActiveCreatorBrazeSession(),
            hasPersistedSnapshots = consumerSalesBannerSnapshots.isNotEmpty(),
            recoveryAttemptCount = recoveryAttemptCount
        )
        if (shouldWarmConsumerBanners) {
            // Written with commit before recovery runs, so a crash during recovery still counts
            // toward the cap.
            prefs.edit(commit = true) {
                putInt(KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_VERSION, appVersionCode)
                putInt(KEY_CONSUMER_BANNER_UPGRADE_RECOVERY_ATTEMPT_COUNT, recoveryAttemptCount + 1)
            }
            Timber.e(
                "$LOG: ANDROID-1834 starting upgrade recovery on Consumer workspace versionCode=%d attempt=%d",
                appVersionCode,
                recoveryAttemptCount + 1
            )
        }
        return shouldWarmConsumerBanners
    }

    /**
     * Returns without scheduling when a warm-up is already in flight. Inside the launch, the flag
     * is cleared as soon as the warm-up ends, before the reconfigure.
     */
    private fun scheduleConsumerBannerUpgradeRecovery() {
        if (!consumerWarmupInFlight.compareAndSet(false, true)) {
            return
        }
        brazeManagerScope.launch {
            try {
                awaitConsumerSalesBannerWarmup()
            } finally {
                consumerWarmupInFlight.set(false)
            }
            // The snapshot runs while the SDK is still on the Consumer key; then the configure
            // moves the SDK to the key the role resolves to.
            synchronized(brazeConfigureLock) {
                snapshotConsumerSalesBannersIfOnConsumerKey()
                applyBrazeConfigurationLocked(
                    appContext = RsApplication.appContext,
                    apiKey = resolvedBrazeApiKey()
                )
            }
            invalidateConsumerBannerCache()
        }
    }

    /**
     * Does nothing before init. Leaving the Consumer key is deferred to a background warm-up; any
     * other change is applied synchronously on the caller's thread.
     */
    fun reconfigureBrazeForCurrentUserRole() {
        if (!brazeFullyInitialized) return

        val resolvedApiKey = resolvedBrazeApiKey()
        val consumerApiKey = consumerBrazeApiKey()
        // Example: last configured Consumer and resolved Creator takes the warm-up path. Last
        // Creator and resolved Consumer, or any unchanged key, takes the direct path below.
        val isConsumerWarmupSwap =
            lastConfiguredApiKey == consumerApiKey &&
                resolvedApiKey != consumerApiKey

        if (isConsumerWarmupSwap) {
            // Leaving the consumer workspace: let the warm-up fetch consumer sales banners
            // before the swap to the creator workspace.
            if (!consumerWarmupInFlight.compareAndSet(false, true)) {
                // A repeated call returns here. The running launch reads resolvedBrazeApiKey only
                // after its warm-up, so it still applies the latest role.
                Timber.e("$LOG: ANDROID-1340-WARMUP skipping duplicate schedule (warm-up already in flight)")
                return
            }
            Timber.e(
                "$LOG: ANDROID-1340-WARMUP scheduling Consumer warm-up before Creator swap (budgetMs=%d)",
                CONSUMER_PRE_SWAP_WARMUP_TIMEOUT_MS
            )
            // The caller returns right away; the swap happens later on the IO scope.
            brazeManagerScope.launch {
                try {
                    awaitConsumerSalesBannerWarmup()
                } finally {
                    consumerWarmupInFlight.set(false)
                }
                synchronized(brazeConfigureLock) {
                    snapshotConsumerSalesBannersIfOnConsumerKey()
                    applyBrazeConfigurationLocked(
                        appContext = RsApplication.appContext,
                        apiKey = resolvedBrazeApiKey()
                    )
                }
                invalidateConsumerBannerCache()
            }
            return
        }

        // The snapshot is a no-op unless the SDK is still on the Consumer key. The configure is a
        // no-op when the resolved key is already active.
        synchronized(brazeConfigureLock) {
            snapshotConsumerSalesBannersIfOnConsumerKey()
            applyBrazeConfigurationLocked(
                appContext = RsApplication.appContext,
                apiKey = resolvedApiKey
            )
        }
        // Resets freshness and the throttle, so the next prefetch runs at once against the new
        // workspace.
        invalidateConsumerBannerCache()
    }

    /**
     * Returns immediately when no instance was ever configured. Otherwise it polls refreshes until
     * a non-expired sales banner arrives, the SDK leaves the Consumer key, or the 12 s budget runs
     * out. A failed refresh counts as an empty attempt and is never thrown.
     */
    internal suspend fun awaitConsumerSalesBannerWarmup() {
        if (!::brazeInstance.isInitialized) return
        val consumerKey = consumerBrazeApiKey()
        val startMs = System.currentTimeMillis()
        val deadline = startMs + CONSUMER_PRE_SWAP_WARMUP_TIMEOUT_MS
        var attempt = 0

        while (System.currentTimeMillis() < deadline) {
            // Checked every round because another configure can swap keys while this coroutine
            // waits.
            if (lastConfiguredApiKey != consumerKey) {
                Timber.e(
                    "$LOG: ANDROID-1340-WARMUP bailing — workspace swapped away from Consumer mid-warmup elapsedMs=%d",
                    System.currentTimeMillis() - startMs
                )
                return
            }

            attempt += 1
            // Each attempt gets at least 500ms and at most CONSUMER_PRE_SWAP_WARMUP_ATTEMPT_MS.
            val remaining = (deadline - System.currentTimeMillis()).coerceAtLeast(500L)
            val attemptTimeout = minOf(CONSUMER_PRE_SWAP_WARMUP_ATTEMPT_MS, remaining)
            val cards = runCatching {
                brazeContentCardsFetchMutex.withLock {
                    // Offline-storage updates are skipped, so a stale local list cannot end the
                    // warm-up early.
                    awaitContentCardsRefreshOnce(acceptOffline = false, timeoutMs = attemptTimeout)
                }
            }.getOrDefault(emptyList())
            val salesBanners = filterPersistableSalesBanners(cards)

            Timber.e(
                "$LOG: ANDROID-1340-WARMUP attempt=%d cards=%d salesBanners=%d elapsedMs=%d",
                attempt,
                cards.size,
                salesBanners.size,
                System.currentTimeMillis() - startMs
            )

            if (salesBanners.isNotEmpty()) return
            // Pause between attempts; a timed-out attempt has already used up its own time.
            delay(500)
        }

        Timber.e(
            "$LOG: ANDROID-1340-WARMUP gave up after %dms; swapping to Creator anyway",
            System.currentTimeMillis() - startMs
        )
    }

    /**
     * force bypasses the freshness and throttle checks but not the init or Creator-session checks.
     */
    suspend fun prefetchConsumerSalesBannersIfNeeded(force: Boolean = false) {
        if (!brazeFullyInitialized || !::brazeInstance.isInitialized) return
        // Never warm the consumer Braze workspace for an active creator session.
        if (isActiveCreatorBrazeSession()) {
            Timber.d("$LOG: ANDROID-1585 skipping consumer sales-banner prefetch for creator session")
            return
        }
        // Freshness is checked before the throttle, so a fresh cache returns without stamping a
        // new attempt time.
        if (!force && consumerBannerCacheIsFresh()) return

        val consumerApiKey = consumerBrazeApiKey()
        val now = System.currentTimeMillis()
        if (!force && (now - lastPrefetchAttemptAt) < PREFETCH_RETRY_THROTTLE_MS) return
        // Stamped before the fetch, so a failing fetch still throttles the next non-forced
        // attempt.
        lastPrefetchAttemptAt = now

        withContext(Dispatchers.IO) {
            val cards = runCatching {
                brazeContentCardsFetchMutex.withLock {
                    awaitContentCardsRefreshOnce(acceptOffline = false, timeoutMs = NETWORK_REFRESH_TIMEOUT_MS)
                }
            }.getOrDefault(emptyList())
            val salesBanners = filterPersistableSalesBanners(cards)
            // Set after every fetch that runs, including failed refreshes, which yield an empty
            // list.
            lastPrefetchReturnedZeroBanners = salesBanners.isEmpty()
            // The role is checked again after the fetch, so banners are not cached if the session
            // became Creator while the fetch was waiting.
            if (salesBanners.isNotEmpty() && resolvedBrazeApiKey() == consumerApiKey) {
                consumerSalesBannerCache = salesBanners
                consumerBannerCacheWrittenAt = System.currentTimeMillis()
                persistConsumerSalesBannerCache(salesBanners)
            }
        }
    }

    /**
     * Hydration fills only the snapshots. The returned card list stays empty until a fetch in this
     * process caches banners.
     */
    fun getCachedConsumerSalesBanners(): List<Card> {
        hydrateConsumerSalesBannerCacheIfNeeded()
        return consumerSalesBannerCache
    }

    internal fun getPersistedConsumerSalesBannerSnapshots(): List<SalesBannerSnapshot> {
        hydrateConsumerSalesBannerCacheIfNeeded()
        // Snapshots loaded earlier may have aged since, so the isTooOld filter is applied again on
        // every read.
        return consumerSalesBannerSnapshots.filterNot { it.isTooOld() }
    }

    /**
     * Keeps the cached cards and snapshots. It only resets freshness, the throttle and the
     * zero-banner flag, so the next prefetch fetches.
     */
    fun invalidateConsumerBannerCache() {
        consumerBannerCacheWrittenAt = 0L
        lastPrefetchAttemptAt = 0L
        lastPrefetchReturnedZeroBanners = false
    }

    /**
     * Zero means never written or invalidated. Example: written 10 minutes ago is fresh; written
     * 16 minutes ago is not.
     */
    internal fun consumerBannerCacheIsFresh(): Boolean {
        if (consumerBannerCacheWrittenAt == 0L) return false
        return (System.currentTimeMillis() - consumerBannerCacheWrittenAt) < CONSUMER_BANNER_CACHE_TTL_MS
    }

    // While the SDK is on the consumer key, keep its sales banners so they survive a swap
    // to the creator key.
    internal fun snapshotConsumerSalesBannersIfOnConsumerKey() {
        // Compares against the key last configured, not the resolved one, because its job is to
        // capture cards fetched while the SDK is still on Consumer.
        if (lastConfiguredApiKey != consumerBrazeApiKey()) return

        // Prefer the cards from the last refresh; fall back to the SDK's cached cards.
        val cards = cachedContentCards.get().ifEmpty {
            runCatching { brazeInstance.getCachedContentCards() }.getOrNull().orEmpty()
        }
        // With no cards at all, the existing banner cache is kept unchanged.
        if (cards.isEmpty()) return

        // Only non-expired sales banners replace the cache; a card list without any keeps the
        // prior banners.
        val filtered = filterPersistableSalesBanners(cards)
        if (filtered.isNotEmpty()) {
            consumerSalesBannerCache = filtered
            consumerBannerCacheWrittenAt = System.currentTimeMillis()
            persistConsumerSalesBannerCache(filtered)
            Timber.d("$LOG: snapshot consumer sales banners %d (from %d cached cards)", consumerSalesBannerCache.size, cards.size)
        } else {
            Timber.d("$LOG: snapshot saw %d cached cards with no sales_banner entries; keeping existing cache (%d banners)", cards.size, consumerSalesBannerCache.size)
        }
    }

    /**
     * The result of the configure under the lock decides whether a content-card refresh is
     * requested once all state is cleared.
     */
    fun onUserLoggedOut() {
        val shouldRefreshContentCards = synchronized(brazeConfigureLock) {
            // Skip the reconfigure until init() has configured Braze.
            if (!brazeFullyInitialized) {
                false
            } else {
                // Clearing the key forces the configure past its same-key check, so Braze is
                // reconfigured and the user rebound even when the resolved key has not changed.
                lastConfiguredApiKey = null
                applyBrazeConfigurationLocked(
                    appContext = RsApplication.appContext,
                    apiKey = resolvedBrazeApiKey()
                )
            }
        }

        // Clear all publisher content state
        cachedContentCards.set(emptyList())
        // Memory and disk banner state are both dropped. The hydration flag is reset, so the next
        // read reloads from disk, which is empty by then.
        consumerSalesBannerCache = emptyList()
        consumerSalesBannerSnapshots = emptyList()
        consumerBannerCacheWrittenAt = 0L
        consumerBannerCacheHydratedFromDisk = false
        lastPrefetchAttemptAt = 0L
        clearPersistedConsumerSalesBannerCache()
        // runCatching covers a Koin context that was never started; getOrNull gives null when no
        // feeds instance is registered.
        runCatching {
            GlobalContext.get().scopeRegistry.rootScope.getOrNull<PublisherBrazeContentFeeds>()?.clear()
        }

        // Requested only when a new configuration actually happened and an instance exists;
        // refresh errors are swallowed.
        requestContentCardsRefreshAfterReconfigure(shouldRefreshContentCards)
    }

    /**
     * A blank key is logged but still returned; applyBrazeConfigurationLocked then refuses it.
     */
    private fun consumerBrazeApiKey(): String {
        return AppSecrets.fetchProperty("BRAZE_API_KEY").also { apiKey ->
            if (apiKey.isBlank()) {
                Timber.e("$LOG: AppSecrets regression detected: BRAZE_API_KEY resolved blank")
            }
        }
    }

    fun isActiveCreatorBrazeSession(): Boolean =
        isActiveCreatorBrazeSession(
            isPublisherById = User.currentUser?.isPublisherById() == true,
            isCheckedIAmACreator = AppConfig.isCheckedIAmACreator
        )

    /**
     * A Consumer session always gets the Consumer key. A Creator session gets the Creator key even
     * when it is blank, so configuration is refused rather than falling back to Consumer.
     */
    internal fun resolvedBrazeApiKey(): String {
        val consumerApiKey = consumerBrazeApiKey()
        if (!isActiveCreatorBrazeSession()) {
            return consumerApiKey
        }

        // Fetched only for Creator sessions.
        val creatorApiKey = AppSecrets.fetchProperty("BRAZE_CREATOR_API_KEY")
        if (creatorApiKey.isBlank()) {
            Timber.e("$LOG: AppSecrets regression detected: BRAZE_CREATOR_API_KEY blank for creator session; creator workspace configuration will be skipped")
        }
        return creatorApiKey
    }

    /**
     * Guards applyBrazeConfigurationLocked and the lastConfiguredApiKey it reads and writes. As a
     * JVM monitor it cannot be held across suspension, so every delay happens outside it.
     */
    internal val brazeConfigureLock = Any()

    /**
     * Callers must hold brazeConfigureLock. Returns true only when a new key was configured. It
     * returns false for a blank key, for a Consumer key refused for a Creator session, or for the
     * key already configured.
     */
    internal fun applyBrazeConfigurationLocked(
        appContext: Context,
        apiKey: String,
        allowCreatorConsumerBannerRecovery: Boolean = false
    ): Boolean {
        // Refuse configuration when the secret resolved blank.
        if (apiKey.isBlank()) {
            Timber.e("$LOG: refusing Braze configuration because API key is blank")
            return false
        }

        // Any key that is not the Consumer key maps to Creator.
        val targetWorkspace = workspaceForApiKey(apiKey)

        // The consumer workspace is configured for an active creator session only during
        // the upgrade recovery.
        val isCreatorConsumerBannerRecovery =
            targetWorkspace == BrazeWorkspace.Consumer && isActiveCreatorBrazeSession() &&
                allowCreatorConsumerBannerRecovery
        // Without the recovery flag, a Creator session is never put on the Consumer key.
        if (targetWorkspace == BrazeWorkspace.Consumer && isActiveCreatorBrazeSession() &&
            !isCreatorConsumerBannerRecovery
        ) {
            Timber.d("$LOG: ANDROID-1585 refusing Consumer Braze configuration for creator session")
            return false
        }

        // A same-key call returns before touching workspace state, so it never publishes Swapping.
        if (apiKey == lastConfiguredApiKey) return false
        // Read only for the swap log message.
        val previous = _workspaceState.value
        // Only a reconfigure of an initialized SDK is reported as a swap.
        if (brazeFullyInitialized) {
            _workspaceState.value = BrazeWorkspaceState.Swapping
            Timber.d("$LOG: swap start previous=$previous target=$targetWorkspace")
        }

        val brazeConfig = createBrazeConfig(apiKey)

        // A running SDK is disabled, configured and re-enabled. Before init, configure runs alone.
        if (brazeFullyInitialized) {
            Braze.disableSdk(appContext)
            Braze.configure(appContext, brazeConfig)
            Braze.enableSdk(appContext)
        } else {
            Braze.configure(appContext, brazeConfig)
        }
        // Recorded before the user binding below, so any code reading the key afterwards sees the
        // new one.
        lastConfiguredApiKey = apiKey
        brazeInstance = Braze.getInstance(appContext)
        // Bind the external id that matches the target workspace; the upgrade recovery
        // binds the recovery id for the current user instead.
        val userIdForBrazeSetup =
            if (isCreatorConsumerBannerRecovery) {
                consumerBannerRecoveryUserId(User.currentUser?.userId)
            } else {
                Eventing.brazeEventing.brazeUserIdForWorkspace(targetWorkspace)
            }
        // A null id (no user, or a blank recovery id) leaves the SDK user unbound.
        userIdForBrazeSetup?.let { Eventing.brazeEventing.setBrazeUser(it) }

        Timber.e(
            "$LOG: ANDROID-1340-ID bind ws=%s externalIdTail=%s activeCreatorSession=%s",
            targetWorkspace,
            userIdForBrazeSetup?.takeLast(8),
            isActiveCreatorBrazeSession()
        )

        // With a logged-in user, register the current FCM token with the newly configured
        // workspace.
        val firebaseApp = FirebaseStartup.firebaseApp
        // Captured now so the asynchronous success log reports the user who was current when
        // configuration ran.
        val currentUserIdAtConfigTime = User.currentUser?.userId.orEmpty()
        if (currentUserIdAtConfigTime.isBlank()) {
            Timber.d(
                "$LOG: ANDROID-1676-PUSH config-time skip token register, no logged-in user ws=%s (defer to post-login bootPush)",
                targetWorkspace
            )
        } else if (isCreatorConsumerBannerRecovery) {
            Timber.d("$LOG: ANDROID-1834 skipping Consumer push registration during upgrade recovery")
        } else if (firebaseApp != null) {
            try {
                // The token is registered in the listener, after this method has returned and
                // released the lock. The listener writes to whatever brazeInstance is current at
                // that moment.
                FcmTokenHelper.getToken(firebaseApp)
                    .addOnSuccessListener { token ->
                        brazeInstance.registeredPushToken = token
                        brazeInstance.requestImmediateDataFlush()
                        Timber.d(
                            "$LOG: ANDROID-1676-PUSH config-time token registered ws=%s apiKey=%s tokenFp=%s userTail=%s flush=true",
                            targetWorkspace,
                            apiKeyFingerprint(apiKey),
                            tokenFingerprint(token),
                            userIdTailSafe(currentUserIdAtConfigTime)
                        )
                    }
                    .addOnFailureListener { throwable ->
                        Timber.w(
                            throwable,
                            "$LOG: ANDROID-1676-PUSH config-time FCM token fetch failed ws=%s apiKey=%s",
                            targetWorkspace,
                            apiKeyFingerprint(apiKey)
                        )
                    }
            } catch (throwable: Exception) {
                Timber.w(throwable, "$LOG: ANDROID-1676-PUSH config-time FirebaseMessaging not available ws=%s", targetWorkspace)
            }
        } else {
            Timber.w("$LOG: ANDROID-1676-PUSH config-time skip token register, firebaseApp null ws=%s", targetWorkspace)
        }

        // The influencer attribute is set only for a logged-in user, and only where BrazeEventing
        // allows identifying that role in the target workspace.
        if (User.currentUser != null) {
            val isCreatorState = isActiveCreatorBrazeSession()
            if (BrazeEventing.shouldIdentifyUserInWorkspace(
                    workspace = targetWorkspace,
                    isPublisher = isCreatorState
                )
            ) {
                setUserInfluencerStatus(isCreatorState, targetWorkspace)
            } else {
                Timber.d("$LOG: ANDROID-1585 skipping influencer attribute on workspace=%s", targetWorkspace)
            }
        }
        // Resets the card-request debounce so the new workspace's first refresh is allowed
        // immediately.
        lastBrazeCardRequest = Instant.now().minusSeconds(50)
        // Published last, so code waiting in awaitReady resumes only after the key, instance and
        // user binding are in place.
        _workspaceState.value = BrazeWorkspaceState.Ready(targetWorkspace)
        return true
    }

    /**
     * Compares against a freshly fetched Consumer key on every call.
     */
    private fun workspaceForApiKey(apiKey: String): BrazeWorkspace {
        return if (apiKey == consumerBrazeApiKey()) {
            BrazeWorkspace.Consumer
        } else {
            BrazeWorkspace.Creator
        }
    }

    /**
     * Refresh errors are swallowed; the call only fires the request and does not wait for cards.
     */
    private fun requestContentCardsRefreshAfterReconfigure(shouldRefresh: Boolean) {
        if (!shouldRefresh || !::brazeInstance.isInitialized) return

        runCatching { brazeInstance.requestContentCardsRefresh() }
    }

    fun changeUser(userId: String?) {
        Eventing.brazeEventing.setUser(userId)
    }

    /**
     * Sets the email on whatever user the SDK currently holds; nothing happens when no context is
     * available.
     */
    fun setUserEmail(email: String) {
        val brazeUser = getContext()?.let { capturedContext ->
            Braze.getInstance(capturedContext).currentUser
        }
        brazeUser?.setEmail(email)
    }

    /**
     * Defaults to the workspace of the current Ready state, so the method returns without action
     * during Swapping or before init.
     */
    fun setUserInfluencerStatus(isInfluencerUser: Boolean, workspace: BrazeWorkspace? = currentWorkspace()) {
        if (workspace == null) return
        if (!BrazeEventing.shouldIdentifyUserInWorkspace(
                workspace = workspace,
                isPublisher = isInfluencerUser
            )
        ) {
            Timber.d("$LOG: ANDROID-1585 skipping influencer attribute on workspace=%s", workspace)
            return
        }
        val brazeUser = getContext()?.let { capturedContext ->
            Braze.getInstance(capturedContext).currentUser
        }
        brazeUser?.setCustomUserAttribute(INFLUENCER_ATTRIBUTE_KEY, isInfluencerUser)
    }

    /**
     * Null when no context is available.
     */
    fun getPushMessageRegistrationId(): String? {
        return getContext()?.let {
            Braze.getInstance(it).registeredPushToken
        }
    }

    /**
     * The sender id is resolved again on every build, so it follows whatever Firebase app is
     * available at configure time.
     */
    private fun createBrazeConfig(apiKey: String) = BrazeConfig.Builder()
        .setApiKey(apiKey).setSessionTimeout(60).setHandlePushDeepLinksAutomatically(true)
        .setGreatNetworkDataFlushInterval(10).setAdmMessagingRegistrationEnabled(false)
        .setIsFirebaseCloudMessagingRegistrationEnabled(true)
        .setCustomEndpoint("sdk.iad-03.braze.com")
        .setFirebaseCloudMessagingSenderIdKey(resolveBrazeFcmSenderId())
        .setSmallNotificationIcon(BRAZE_NOTIFICATION_ICON)
        .setLargeNotificationIcon(BRAZE_NOTIFICATION_ICON)
        .setDefaultNotificationChannelName(BRAZE_NAME)
        .setDefaultNotificationChannelDescription(BRAZE_DESCRIPTION)
        .setInAppMessageTestPushEagerDisplayEnabled(true)
        .setIsInAppMessageAccessibilityExclusiveModeEnabled(true)
        .setIsFirebaseMessagingServiceOnNewTokenRegistrationEnabled(true)
        .build()

    // The FCM sender id comes from the Firebase app options, else from the mobile SDK app
    // id, else the built-in default.
    private fun resolveBrazeFcmSenderId(): String {
        // Computed only for the log lines below.
        val isActiveCreatorSession = isActiveCreatorBrazeSession()
        val firebaseAppGcmSenderId = FirebaseStartup.firebaseApp
            ?.options
            ?.gcmSenderId
            ?.trim()
            .orEmpty()

        if (firebaseAppGcmSenderId.isNotBlank()) {
            Timber.d(
                "$LOG: ANDROID-1676-PUSH senderId source=firebaseApp senderId=%s activeCreatorSession=%s",
                firebaseAppGcmSenderId,
                isActiveCreatorSession
            )
            return firebaseAppGcmSenderId
        }

        val mobileSdkBrazeSenderId = parseBrazeSenderIdFromMobileSdkAppId(
            AppSecrets.fetchProperty("fb_mobilesdk_app_id")
        )
        if (mobileSdkBrazeSenderId.isNotBlank()) {
            Timber.w(
                "$LOG: ANDROID-1676-PUSH senderId source=fb_mobilesdk_app_id senderId=%s activeCreatorSession=%s",
                mobileSdkBrazeSenderId,
                isActiveCreatorSession
            )
            return mobileSdkBrazeSenderId
        }

        Timber.w(
            "$LOG: ANDROID-1676-PUSH senderId source=DEFAULT senderId=%s activeCreatorSession=%s",
            DEFAULT_BRAZE_FCM_SENDER_ID,
            isActiveCreatorSession
        )
        return DEFAULT_BRAZE_FCM_SENDER_ID
    }

    /**
     * Runs before the first configure and does nothing when no context is available.
     */
    private fun createBrazeNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Android treats a repeated create for an existing channel id as an update of its name and
        // description, so calling this on every init is allowed.
        val notificationChannel = NotificationChannel(BRAZE_CHANNEL_ID, BRAZE_NAME, importance)
        notificationChannel.description = BRAZE_DESCRIPTION
        val notificationManager =
            getContext()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.createNotificationChannel(notificationChannel)
    }

    fun setCardAsRead(card: Card) {
        card.logClick()
    }

    fun calculateUnreadMessageCount(activityCards: List<Card>) {
        // Counts cards not yet viewed that carry a URL; cards without a URL never count as unread.
        unreadMessagesCount.value = activityCards.count { !it.viewed && !it.url.isNullOrBlank() }
    }

    /**
     * Debounced: after a successful request, the next one is allowed only 5 s later.
     */
    fun refreshUnreadContentCardCache() {
        if (Instant.now().isAfter(lastBrazeCardRequest)) {
            try {
                brazeInstance.requestContentCardsRefresh()
                Timber.d(
                    "RsBrazeManager: total content cards - " + brazeInstance.getContentCardCount() +
                        " / unread content cards - " + unreadMessagesCount.value.toString()
                )
                // Not advanced when the request throws, so a failed attempt is not debounced.
                lastBrazeCardRequest = Instant.now().plusSeconds(5)
            } catch (exception: Exception) {
                // Also catches access to a brazeInstance that was never initialized.
                Timber.d("RsBrazeManager: refreshUnreadContentCardCache - no braze instance")
            }
        } else {
            Timber.d("RsBrazeManager: refreshUnreadContentCardCache - debouce")
        }
    }

    /**
     * Returns an empty list before init. Otherwise it waits for one refresh, which accepts offline
     * cards and uses the 15 s default timeout, and updates the Consumer banner cache from the
     * result.
     */
    suspend fun fetchBrazeContentCards(postReconfigureSettleMs: Long? = null): List<Card> {
        if (!brazeFullyInitialized || !::brazeInstance.isInitialized) {
            Timber.d("RsBrazeManager: fetchBrazeContentCards - no braze instance")
            return emptyList()
        }

        return brazeContentCardsFetchMutex.withLock {
            // The settle delay runs inside the mutex, so other fetchers wait behind it as well.
            if ((postReconfigureSettleMs ?: 0) > 0) {
                delay(postReconfigureSettleMs!!)
            }

            val cards = awaitContentCardsRefreshOnce()
            // Runs under the same mutex, so the cache is updated from exactly the cards this fetch
            // returned.
            refreshConsumerSalesBannerCache(cards)
            cards
        }
    }

    /**
     * Only sales banners fetched while the SDK is on the Consumer key reach the cache; a result
     * without banners keeps the previous cache.
     */
    private fun refreshConsumerSalesBannerCache(cards: List<Card>) {
        // Only cache sales banners fetched while the SDK is on the consumer key.
        if (lastConfiguredApiKey != consumerBrazeApiKey()) return
        val consumerBanners = filterPersistableSalesBanners(cards)
        if (consumerBanners.isNotEmpty()) {
            consumerSalesBannerCache = consumerBanners
            consumerBannerCacheWrittenAt = System.currentTimeMillis()
            persistConsumerSalesBannerCache(consumerBanners)
        }
    }

    /**
     * Used when a refresh times out or throws: the last refresh result first, then the SDK's
     * cached cards, then an empty list.
     */
    internal fun fallbackContentCards(instance: Braze): List<Card> {
        val cached = cachedContentCards.get()
        if (cached.isNotEmpty()) return cached
        return runCatching { instance.getCachedContentCards() }.getOrNull().orEmpty()
    }

    /**
     * Example: a card whose feed_type extra is sales_banner and that is not expired is kept; a
     * card with any other feed_type, or an expired one, is dropped.
     */
    internal fun filterPersistableSalesBanners(cards: List<Card>): List<Card> =
        cards.filter { card ->
            card.extras["feed_type"] == "sales_banner" && !card.isExpired
        }

    /**
     * Zero means no fresh cache. It is set whenever banners are cached and cleared by invalidation
     * and logout.
     */
    @Volatile internal var consumerBannerCacheWrittenAt: Long = 0L

    /**
     * Only the snapshots are restored from disk; consumerSalesBannerCache is left as it is.
     */
    private fun hydrateConsumerSalesBannerCacheIfNeeded() {
        if (consumerBannerCacheHydratedFromDisk) return

        val persisted = loadPersistedConsumerSalesBannerSnapshots()
        // Set even when disk is empty or unreadable, so disk is read at most once until logout
        // resets the flag.
        consumerBannerCacheHydratedFromDisk = true
        if (persisted.isNotEmpty()) {
            consumerSalesBannerSnapshots = persisted
            Timber.d("$LOG: restored %d persisted consumer sales banner snapshots", persisted.size)
        }

        // Remove the legacy prefs key.
        consumerSalesBannerPrefs()?.let { prefs ->
            if (prefs.contains(LEGACY_KEY_CONSUMER_BANNER_CARDS)) {
                prefs.edit(commit = true) { remove(LEGACY_KEY_CONSUMER_BANNER_CARDS) }
                Timber.d("$LOG: removed legacy v0 sales-banner prefs key (ANDROID-1340 migration)")
            }
        }
    }

    /**
     * Memory snapshots change only after the write to disk, so a serialization failure leaves both
     * memory and disk untouched.
     */
    internal fun persistConsumerSalesBannerCache(cards: List<Card>) {
        // Never overwrite the disk cache with an empty list.
        if (cards.isEmpty()) {
            Timber.d("$LOG: refusing to persist empty sales-banner cache (keeping prior disk cache)")
            return
        }

        // Without prefs nothing is written and the in-memory snapshots stay as they were.
        val prefs = consumerSalesBannerPrefs() ?: return
        val snapshots = cards.map { it.toSalesBannerSnapshot() }
        val payload = runCatching { encodeSalesBannerSnapshots(snapshots) }
            .onFailure { Timber.w(it, "$LOG: failed serializing %d sales-banner snapshots", snapshots.size) }
            .getOrNull() ?: return

        prefs.edit(commit = true) {
            putString(KEY_CONSUMER_BANNER_SNAPSHOTS_V1, payload)
        }
        // The in-memory snapshots keep entries that loading from disk would filter out as too old;
        // reads through getPersistedConsumerSalesBannerSnapshots filter them.
        consumerSalesBannerSnapshots = snapshots
        consumerBannerCacheHydratedFromDisk = true
    }

    /**
     * A missing key and a payload that fails to decode both yield an empty list.
     */
    private fun loadPersistedConsumerSalesBannerSnapshots(): List<SalesBannerSnapshot> {
        val prefs = consumerSalesBannerPrefs() ?: return emptyList()
        val payload = prefs.getString(KEY_CONSUMER_BANNER_SNAPSHOTS_V1, null) ?: return emptyList()

        // Entries with another feed type, or too old, are dropped on load.
        return runCatching {
            decodeSalesBannerSnapshots(payload)
                .filter { it.feedType == "sales_banner" && !it.isTooOld() }
        }.onFailure {
            Timber.w(it, "$LOG: failed to parse persisted consumer sales banner snapshots")
        }.getOrElse { emptyList() }
    }

    /**
     * Does nothing when prefs cannot be opened.
     */
    private fun clearPersistedConsumerSalesBannerCache() {
        consumerSalesBannerPrefs()?.edit(commit = true) {
            remove(KEY_CONSUMER_BANNER_SNAPSHOTS_V1)
            remove(LEGACY_KEY_CONSUMER_BANNER_CARDS)
        }
    }

    /**
     * Null when the application context is unavailable; callers treat null as nothing stored.
     */
    private fun consumerSalesBannerPrefs(): SharedPreferences? =
        runCatching {
            RsApplication.appContext.getSharedPreferences(CONSUMER_BANNER_PREFS, Context.MODE_PRIVATE)
        }.onFailure {
            Timber.w(it, "$LOG: failed to open consumer sales-banner prefs")
        }.getOrNull()

    /**
     * Requests one content-card refresh and waits for it at most [timeoutMs]. On timeout or
     * error the cached cards are returned. [acceptOffline] decides whether cards served from
     * offline storage count as a result.
     */
    internal suspend fun awaitContentCardsRefreshOnce(
        acceptOffline: Boolean = true,
        timeoutMs: Long = CONTENT_CARDS_REFRESH_TIMEOUT_MS
    ): List<Card> {
        // Captured once, so a reconfigure during the wait still unsubscribes from the instance
        // that was actually subscribed.
        val instance = brazeInstance
        return try {
            withTimeoutOrNull(timeoutMs) {
                suspendCancellableCoroutine<List<Card>> { continuation ->
                    val subscriber = object : IEventSubscriber<ContentCardsUpdatedEvent> {
                        override fun trigger(message: ContentCardsUpdatedEvent) {
                            // An ignored event leaves the subscription in place, so a later
                            // network update can still resume the wait.
                            if (!acceptOffline && message.isFromOfflineStorage) return
                            // The subscriber removes itself on the first accepted update, so it
                            // fires at most once.
                            instance.removeSingleSubscription(this, ContentCardsUpdatedEvent::class.java)
                            val cards = message.allCards
                            cachedContentCards.set(cards)
                            // Guards against resuming after the timeout has already cancelled the
                            // wait.
                            if (continuation.isActive) continuation.resume(cards)
                        }
                    }
                    // A timeout cancels this coroutine and removes the subscriber; the refresh
                    // request itself is not cancelled.
                    continuation.invokeOnCancellation {
                        instance.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java)
                    }
                    // Subscribing before the request means a quickly delivered update is not
                    // missed.
                    instance.subscribeToContentCardsUpdates(subscriber)
                    instance.requestContentCardsRefresh()
                }
            } ?: fallbackContentCards(instance)
        } catch (exception: Exception) {
            Timber.d(exception, "RsBrazeManager: fetchBrazeContentCards - error")
            // Also reached when the lateinit brazeInstance was never set. In that case
            // fallbackContentCards is never called, because reading the field throws before that
            // point.
            fallbackContentCards(instance)
        }
    }

    /**
     * Checks run in order: init, blank token, no user, blank resolved key, then the stored hash.
     * Only a new combination of token, workspace and user reaches the locked registration.
     */
    suspend fun runBootPushRegistrationIfNeeded(token: String) {
        if (!brazeFullyInitialized || !::brazeInstance.isInitialized) {
            Timber.d("$LOG: ANDROID-1676-PUSH bootPush skip, sdk not initialized")
            return
        }
        if (token.isBlank()) {
            Timber.d("$LOG: ANDROID-1676-PUSH bootPush skip, blank token")
            return
        }

        // Only register tokens for a logged-in user.
        val userIdForPush = User.currentUser?.userId.orEmpty()
        if (userIdForPush.isBlank()) {
            Timber.d("$LOG: ANDROID-1676-PUSH bootPush skip, no logged-in user (tokenFp=%s)", tokenFingerprint(token))
            return
        }

        // Read once, so the log, the key and the workspace all describe the same role.
        val rolePushCreatorSession = isActiveCreatorBrazeSession()
        val registerTargetApiKey = resolvedBrazeApiKey()
        if (registerTargetApiKey.isBlank()) {
            Timber.w(
                "$LOG: ANDROID-1676-PUSH bootPush skip, resolved api key blank activeCreatorSession=%s userTail=%s",
                rolePushCreatorSession,
                userIdTailSafe(userIdForPush)
            )
            return
        }
        val roleWorkspace = workspaceForApiKey(registerTargetApiKey)
        Timber.d(
            "$LOG: ANDROID-1676-PUSH bootPush decision ws=%s activeCreatorSession=%s apiKey=%s tokenFp=%s userTail=%s",
            roleWorkspace,
            rolePushCreatorSession,
            apiKeyFingerprint(registerTargetApiKey),
            tokenFingerprint(token),
            userIdTailSafe(userIdForPush)
        )

        // The hash includes the workspace, so a registration made for one role does not
        // dedupe the registration for the other.
        val prefs = bootPushPrefs() ?: return
        // Only one hash is stored, so switching back to a workspace registered earlier registers
        // again.
        val incomingHash = sha256("$token:$roleWorkspace:$userIdForPush")
        val lastHash = prefs.getString(KEY_LAST_REGISTERED_HASH, null)
        if (incomingHash == lastHash) {
            Timber.d(
                "$LOG: ANDROID-1676-PUSH bootPush skip, token already registered ws=%s userTail=%s tokenFp=%s",
                roleWorkspace,
                userIdTailSafe(userIdForPush),
                tokenFingerprint(token)
            )
            return
        }

        // Registration runs on IO under the boot-push mutex, but the hash is not checked again
        // here after the lock is taken.
        withContext(Dispatchers.IO) {
            brazeBootPushMutex.withLock {
                runBootPushRoleScopedRegistration(
                    token = token,
                    prefs = prefs,
                    hash = incomingHash,
                    targetApiKey = registerTargetApiKey,
                    targetWorkspace = roleWorkspace,
                    isPublisher = rolePushCreatorSession,
                    userIdTail = userIdTailSafe(userIdForPush)
                )
            }
        }
    }

    /**
     * Forces the next boot registration to run even for an unchanged token, workspace and user.
     * The edit is applied asynchronously, without commit.
     */
    fun clearBootPushRegistrationHash() {
        bootPushPrefs()?.edit { remove(KEY_LAST_REGISTERED_HASH) }
        Timber.d("$LOG: bootPush hash cleared (token rotation)")
    }

    /**
     * Configures the role-scoped Braze workspace, waits for it to settle and registers the
     * push token.
     */
    internal suspend fun runBootPushRoleScopedRegistration(
        token: String,
        prefs: SharedPreferences,
        hash: String,
        targetApiKey: String,
        targetWorkspace: BrazeWorkspace,
        isPublisher: Boolean,
        userIdTail: String
    ) {
        // Continues when the configure made no change because the SDK is already on the target
        // key. Only a configure that failed to reach the target stops here.
        Timber.d(
            "$LOG: ANDROID-1676-PUSH bootPush start (role-scoped) ws=%s isPublisher=%s apiKey=%s tokenFp=%s userTail=%s",
            targetWorkspace,
            isPublisher,
            apiKeyFingerprint(targetApiKey),
            tokenFingerprint(token),
            userIdTail
        )
        // The configure call returns false when the SDK is already on the target key, so
        // that case is checked separately.
        val reconfigureOutcome = synchronized(brazeConfigureLock) {
            val reconfigured = applyBrazeConfigurationLocked(
                appContext = RsApplication.appContext,
                apiKey = targetApiKey
            )
            // Example: already on the target gives (false, true) and proceeds; a blank or refused
            // key gives (false, false) and stops; a newly configured key gives (true, true).
            reconfigured to (lastConfiguredApiKey == targetApiKey)
        }
        val (didReconfigureOnTarget, isAlreadyOnTarget) = reconfigureOutcome
        // A refused configuration stores no hash, so a later call tries again.
        if (!didReconfigureOnTarget && !isAlreadyOnTarget) {
            Timber.w(
                "$LOG: ANDROID-1676-PUSH bootPush skip, failed to configure target ws=%s apiKey=%s",
                targetWorkspace,
                apiKeyFingerprint(targetApiKey)
            )
            return
        }
        Timber.d(
            "$LOG: ANDROID-1676-PUSH bootPush configured ws=%s (reconfigured=%s); registering token tokenFp=%s",
            targetWorkspace,
            didReconfigureOnTarget,
            tokenFingerprint(token)
        )
        // The delay runs after the lock is released, and it also runs when no reconfigure
        // happened.
        delay(POST_BRAZE_RECONFIGURE_SETTLE_MS)
        // The hash is saved only after the token is set and a flush is requested. On failure
        // nothing is saved, so the next boot call retries.
        runCatching {
            brazeInstance.registeredPushToken = token
            brazeInstance.requestImmediateDataFlush()
            // The edit is applied asynchronously, without commit.
            prefs.edit { putString(KEY_LAST_REGISTERED_HASH, hash) }
            Timber.d(
                "$LOG: ANDROID-1676-PUSH bootPush registered ws=%s apiKey=%s tokenFp=%s userTail=%s flush=true hashPersisted=true",
                targetWorkspace,
                apiKeyFingerprint(targetApiKey),
                tokenFingerprint(token),
                userIdTail
            )
        }.onFailure { throwable ->
            Timber.w(
                throwable,
                "$LOG: ANDROID-1676-PUSH bootPush register failed ws=%s apiKey=%s tokenFp=%s; will retry",
                targetWorkspace,
                apiKeyFingerprint(targetApiKey),
                tokenFingerprint(token)
            )
        }
    }

    /**
     * Null when prefs cannot be opened; registration then returns before doing anything.
     */
    private fun bootPushPrefs(): SharedPreferences? =
        runCatching {
            RsApplication.appContext.getSharedPreferences(BOOT_PUSH_PREFS, Context.MODE_PRIVATE)
        }.onFailure { Timber.w(it, "$LOG: bootPush prefs unavailable") }.getOrNull()

    /**
     * Each digest byte becomes two lowercase hex digits, giving 64 characters; toByteArray encodes
     * the string as UTF-8.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }

    internal fun userIdTailSafe(userId: String?): String {
        val tail = userId.orEmpty()
        if (tail.isBlank()) return "<none>"
        return "..." + tail.takeLast(6)
    }

    // Logs only a short hash suffix, never the token itself.
    private fun tokenFingerprint(token: String?): String {
        val tail = token.orEmpty()
        if (tail.isBlank()) return "<blank>"
        return "sha." + sha256(tail).takeLast(8)
    }

    /**
     * Same scheme as tokenFingerprint: the last 8 hex digits of the SHA-256, so different keys can
     * be told apart in logs without printing them.
     */
    private fun apiKeyFingerprint(apiKey: String?): String {
        val tail = apiKey.orEmpty()
        if (tail.isBlank()) return "<blank>"
        return "sha." + sha256(tail).takeLast(8)
    }

}
