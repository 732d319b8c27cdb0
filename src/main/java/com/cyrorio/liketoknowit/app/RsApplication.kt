/*
 * Boots the app process. On the main thread it wires dependency injection, the local database,
 * user state, logging, session recording, memory-exit reporting and memory-trim handling, then
 * hands the network-dependent setup to a startup manager that runs it off the main thread.
 * Afterward it replays the last recorded memory-related exit into analytics and Crashlytics,
 * optionally warms the video cache, and hooks up low-data-mode telemetry. Connectivity callbacks
 * reuse the same startup path: losing the network sets a flag, and the next reconnect reruns the
 * network startups once. Android memory callbacks and process lifecycle events go to the trim
 * coordinator, the foreground watchdog and the video player pools built during initialization.
 */
package com.cyrorio.liketoknowit.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import applicationstorage.ApplicationStorage
import cache.DriverFactory
import coil.Coil
import com.bumptech.glide.Glide
import com.fullstory.FS
import com.fullstory.FSOnReadyListener
import com.fullstory.FSSessionData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrorio.liketoknowit.BackgroundLifecycleObserver
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.agesignals.AgeSignalsCoordinator
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import com.cyrorio.liketoknowit.app.memory.AppMemoryTrimCoordinator
import com.cyrorio.liketoknowit.app.memory.FeedMemoryCaches
import com.cyrorio.liketoknowit.app.memory.ForegroundMemoryWatchdog
import com.cyrorio.liketoknowit.app.memory.MemoryExitCrashlyticsGateway
import com.cyrorio.liketoknowit.app.memory.MemoryExitReplayCoordinator
import com.cyrorio.liketoknowit.app.memory.MemoryExitReporter
import com.cyrorio.liketoknowit.app.memory.PersistedMemoryExitSnapshot
import com.cyrorio.liketoknowit.app.memory.SharedPrefsMemoryExitSnapshotStore
import com.cyrorio.liketoknowit.app.memory.VideoTransitionMemoryGuard
import com.cyrorio.liketoknowit.app.memory.writeCrashlyticsKeys
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryEventLogger
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryLifecycleObserver
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogAppLaunch
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogBootstrapConfiguration
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.lazystaggered.StaggeredGridIaeFingerprint
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import com.cyrorio.liketoknowit.startup.AppSecretValuesStartup
import com.cyrorio.liketoknowit.startup.BranchStartup
import com.cyrorio.liketoknowit.startup.BrazeStartup
import com.cyrorio.liketoknowit.startup.ConfigStartup
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import com.cyrorio.liketoknowit.startup.NetworkOkStartup
import com.cyrorio.liketoknowit.startup.OpenFeatureStartup
import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import com.cyrorio.liketoknowit.video.cache.VideoCache
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.rousetime.android_startup.StartupListener
import com.rousetime.android_startup.StartupManager
import com.rousetime.android_startup.model.CostTimesModel
import com.rousetime.android_startup.model.LoggerLevel
import com.rousetime.android_startup.model.StartupConfig
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.event.Structured
import com.uber.rxdogtag.RxDogTag
import common.Repo
import io.reactivex.plugins.RxJavaPlugins
import java.util.Locale
import kotlin.system.exitProcess
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * Serves as both the process-wide Application and the connectivity listener. As a KoinComponent,
 * its injected fields resolve lazily through Koin, so none of them may be read before startKoin
 * runs in initialInitializations.
 */
class RsApplication : Application(), IConnectionChange, KoinComponent {

    private val sharedPreferences: SharedPreferences by inject()
    private val applicationStorage: ApplicationStorage by inject()
    private val repo: Repo by inject()
    private val ageSignalsCoordinator: AgeSignalsCoordinator by inject()
    /**
     * Both memory helpers stay null until initialInitializations builds them, which is why every
     * use goes through a ?. call; memory callbacks that arrive earlier are dropped.
     */
    private var memoryTrimCoordinator: AppMemoryTrimCoordinator? = null
    private var foregroundMemoryWatchdog: ForegroundMemoryWatchdog? = null

    /**
     * Captured from elapsedRealtime when the instance is constructed, so it measures time since
     * boot rather than wall-clock time and is unaffected by clock changes.
     */
    var appStartedAt = SystemClock.elapsedRealtime()
    var currentLanguage: String? = null
        private set
    /**
     * Set to true when connectivity is lost and cleared when a reconnect reruns the network
     * startups, so a second connected event without a disconnect in between triggers nothing.
     */
    var canRestartIfNeeded: Boolean = false
    override lateinit var connectionChange: ConnectionChangeSubscriber

    init {
        // Enables vector drawables to be used in XML files and compile on all supported API versions
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Forwards to the interface's default implementation; NetworkOkStartup calls this through its
     * callback during each startup run.
     */
    override fun registerConnectionChange() {
        super<IConnectionChange>.registerConnectionChange()
    }

    override fun unregisterConnectionChanged() {
        super<IConnectionChange>.unregisterConnectionChanged()
    }

    override fun onCreate() {
        // The ColdLaunchTrace marks bracket each stage of onCreate, so the launch timeline
        // separates main-thread setup from the dispatch of background startups.
        super.onCreate()
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.APP_INITIAL_INITIALIZATIONS_BEGIN)
        // Run the initializations that only need to run on the main thread first before
        // running ones that can be run in a background thread
        initialInitializations()
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.APP_INITIAL_INITIALIZATIONS_END)
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.APP_STARTUP_DISPATCH_BEGIN)
        // Run all the rest of the initializations in a background thread
        startup(this, startupConfig) { addAllStartups(it) }
        // Runs after FirebaseStartup has only been queued, so Crashlytics may still be unavailable
        // here; the replay handles that with a no-op gateway and a delayed retry.
        replayLatestMemoryExitSnapshot()
        // Warm up the video cache in parallel with the other startups, gated on a feature flag.
        if (IsFeatureFlag.videoStartupOptimizations()) {
            eagerlyInitializeVideoCache()
        }
        // Report Coil's low-data-mode classification changes.
        registerLowDataModeTelemetryListener()
        // Adds subscription-site information to unhandled RxJava errors
        RxDogTag.install()
        // Any RxJava error that no subscriber handles is logged instead of being passed on to the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { Timber.e(it) }
        // Stores the human-readable name of the default locale's language, e.g. "English" for
        // en-US; onConfigurationChanged keeps it current.
        currentLanguage = Locale.getDefault().displayLanguage
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.APP_ON_CREATE_END)
    }

    /**
     * The work in [initialInitializations] runs on the main thread, while the rest of the
     * initializations in [startup] can run in a background thread.
     */
    private fun initialInitializations() {
        // Set first, so that anything below that reaches RsApplication.appContext finds an
        // initialized lateinit rather than throwing.
        appContext = this
        registerActivityLifecycleCallbacks(BranchIntentDefensiveCopyCallbacks())
        registerActivityLifecycleCallbacks(appBase)
        startKoin {
            androidContext(applicationContext)
            modules(rsKoinModules)
        }
        // This is the first read of the lazily injected repo, so it must follow startKoin. The
        // tables are set up before the persisted Datadog configuration is read from the same repo.
        repo.initializeTables(DriverFactory(this))
        DatadogBootstrapConfiguration.configureInstrumentationFromPersistedConfig(applicationContext, repo)

        applicationStorage.setIsDebug("release")

        val appSecretValuesStartup = AppSecretValuesStartup()
        // The secret-values startup runs synchronously on the main thread before preferences and
        // user state are restored; addNetworkStartups queues a separate instance for the
        // background run.
        appSecretValuesStartup.create(applicationContext)
        initializeSharedPreferences()
        User.setEncryptedPrefsForUserSerialization(this)
        // Initialize the current user
        User.getCurrentUser()
        // The SDK is initialized only after secrets, preferences and the current user are set up.
        // Instrumentation was configured earlier, right after the database tables.
        DatadogBootstrapConfiguration.initializeSdkFromPersistedConfig(applicationContext, repo)

        // The ready listener fires when FullStory has a session and forwards the session URL to
        // the event logger as well as the debug log.
        FS.setReadyListener(object : FSOnReadyListener {
            override fun onReady(sessionData: FSSessionData) {
                Timber.d("FullStory: Session URL is: " + sessionData.getCurrentSessionURL())
                FullstoryEventLogger.sessionUrl(sessionData.getCurrentSessionURL())
            }
        })

        // Plant the release logging tree.
        Timber.plant(ReleaseLogTree())

        // Reports the most recent memory-related process exit that ActivityManager knows of, using
        // a snapshot store backed by shared preferences. The ActivityManager is fetched lazily
        // through a lambda, and profile triggers are only logged as warnings.
        val exitInfoReporter = MemoryExitReporter(
            packageName,
            { getSystemService(ActivityManager::class.java) },
            snapshotStore = SharedPrefsMemoryExitSnapshotStore(sharedPreferences),
            onProfileTrigger = { trigger ->
                Timber.w(
                    "[MEM-PROFILE-TRIGGER] category=%s pssKb=%d rssKb=%d timestamp=%d triggerReason=%s",
                    trigger.category,
                    trigger.pssKb,
                    trigger.rssKb,
                    trigger.timestamp,
                    trigger.triggerReason,
                )
            },
        )
        exitInfoReporter.reportLatestMemoryExit()
        appBase.memoryBaselineRecorder = null
        // Each lambda exposes one cleanup action to the coordinator: Glide and Coil memory caches,
        // video preload and cache, inactive player pools, feed caches and the persistent network
        // cache. Glide and Coil are looked up at call time, and the coordinator decides which
        // actions run for a given trim level.
        memoryTrimCoordinator = AppMemoryTrimCoordinator(
            trimGlide = { level -> Glide.get(this).trimMemory(level) },
            clearCoilMemoryCache = { Coil.imageLoader(this).memoryCache?.clear() },
            clearVideoPreload = { LtkVideoPreloadManager.clearAll() },
            releaseVideoCache = { VideoCache.release() },
            onLowGlideMemory = { Glide.get(this).onLowMemory() },
            captureSnapshot = { },
            isVideoTransitionInFlight = { VideoTransitionMemoryGuard.isTransitionInFlight() },
            releaseNonActivePools = { VideoPlayerPoolRegistry.releaseInactivePools() },
            clearFeedCaches = { FeedMemoryCaches.clearAll("trim") },
            clearPersistentNetworkCache = { applicationStorage.cache.clearNetworkCache() },
        )
        // The watchdog only reports pressure. The response is left to the trim coordinator, and
        // the ?. call tolerates a coordinator that is still null.
        foregroundMemoryWatchdog = ForegroundMemoryWatchdog(
            onPressure = { memoryTrimCoordinator?.onForegroundPressure() },
        )
        CoilNetworkOptimizer.initialize(this)
        // Observers on ProcessLifecycleOwner receive app-wide foreground and background
        // transitions, not per-activity events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(BackgroundLifecycleObserver())
        // Starts and stops the foreground memory watchdog with the process lifecycle.
        ProcessLifecycleOwner.get().lifecycle.addObserver(MediaMemoryLifecycleObserver())
        val fullstoryLifecycleObserver = FullstoryLifecycleObserver()
        ProcessLifecycleOwner.get().lifecycle.addObserver(fullstoryLifecycleObserver)
        fullstoryLifecycleObserver.notifyAppLaunched()
        ProcessLifecycleOwner.get().lifecycle.addObserver(ageSignalsCoordinator)
        // Installed last, so it wraps whatever uncaught-exception handler is in place after all
        // the setup above.
        installStaggeredGridIaeBreadcrumbHandler()
    }

    /**
     * Records a Crashlytics non-fatal when the cause chain matches the
     * Compose `LazyStaggeredGridState` IAE signature, then delegates to the previous
     * uncaught-exception handler.
     */
    @SuppressLint("SystemExit")
    private fun installStaggeredGridIaeBreadcrumbHandler() {
        // The previous handler is read through FS and captured once, so the new handler delegates
        // to the one present at install time.
        val previousHandler: Thread.UncaughtExceptionHandler? =
            FS.getDefaultUncaughtExceptionHandler()
        FS.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                // Only throwables whose cause chain matches the staggered-grid signature are
                // recorded. The wrapper keeps the original as its cause and builds its message
                // from a fixed tag plus the original class name and message, e.g.
                // "IllegalArgumentException: <message>".
                if (StaggeredGridIaeFingerprint.chainContainsStaggeredGridIAE(throwable)) {
                    FirebaseCrashlytics.getInstance().recordException(
                        IllegalStateException(
                            "ANDROID-1415:lazy-stagger-iae " +
                                "${throwable.javaClass.simpleName}: ${throwable.message}",
                            throwable,
                        )
                    )
                }
            } catch (t: Throwable) {
                // Catching here keeps a failure in fingerprinting or recording from skipping the
                // delegation below.
                Timber.w(t, "ANDROID-1415: breadcrumb tagging failed; delegating original")
            }

            if (previousHandler == null) {
                // No handler to delegate to: terminate the process.
                Timber.e(
                    throwable,
                    "ANDROID-1415: no previous uncaught exception handler; terminating process",
                )
                // killProcess normally ends the process at once; exitProcess with
                // UNCAUGHT_EXIT_CODE follows, so the handler does not return on this path.
                Process.killProcess(Process.myPid())
                exitProcess(UNCAUGHT_EXIT_CODE)
            } else {
                // Passing the original thread and throwable leaves the previous handler's crash
                // reporting unchanged.
                previousHandler.uncaughtException(thread, throwable)
            }
        }
    }

    private fun eagerlyInitializeVideoCache() {
        // Warm up on a dedicated thread so it runs alongside the other startups.
        Thread(
            {
                try {
                    // Touches the cache singleton and warms the preload manager on this background
                    // thread, in parallel with the startup manager's work.
                    VideoCache.getInstance(applicationContext)
                    LtkVideoPreloadManager.warmUp(applicationContext)
                } catch (t: Exception) {
                    // A failed warm-up is non-fatal; log and continue.
                    Timber.e(t, "ANDROID-1377: eager VideoCache init failed")
                }
            },
            "video-cache-warmup",
        ).apply {
            // Lowest priority so it doesn't compete with the rest of the startup work.
            priority = Thread.MIN_PRIORITY
            // As a daemon thread it does not keep the JVM alive during shutdown.
            isDaemon = true
            start()
        }
    }

    /**
     * Forwards Coil's low-data-mode classification changes to
     * Snowplow as a structured `app_event`.
     */
    private fun registerLowDataModeTelemetryListener() {
        try {
            CoilNetworkOptimizer.setClassificationChangeListener { classification ->
                try {
                    // Low-data mode counts as active only when the effective speed is SLOW. For
                    // the reason, forced takes precedence over opt-in, and anything else is auto.
                    val active = classification.effectiveSpeed == CoilNetworkOptimizer.NetworkSpeed.SLOW
                    val reason = when {
                        classification.isForced -> "forced"
                        classification.isOptIn -> "optIn"
                        else -> "auto"
                    }
                    // Optional fields are appended only when non-null and in this fixed order,
                    // e.g. "active=true reason=auto effective=SLOW raw=SLOW downlinkKbps=300".
                    val label = buildString {
                        append("active=").append(active)
                        append(" reason=").append(reason)
                        append(" effective=").append(classification.effectiveSpeed.name)
                        append(" raw=").append(classification.rawSpeed.name)
                        classification.measuredSpeed?.let { append(" measured=").append(it.name) }
                        classification.downlinkKbps?.let { append(" downlinkKbps=").append(it) }
                        classification.measuredKbps?.let { append(" measuredKbps=").append(it) }
                        classification.isMetered?.let { append(" metered=").append(it) }
                    }
                    Timber.d("ANDROID-1547: snowplow $label")

                    val snowplow = Snowplow.getDefaultTracker()
                    // Without a default tracker the event is dropped, although the label has
                    // already been logged.
                    if (snowplow != null) {
                        val event = Structured("app_event", "low-data-mode-classification-changed")
                        event.label = label
                        event.property = reason
                        // Measured throughput takes precedence over the reported downlink. For
                        // example, measured 120 and downlink 300 give a value of 120.0; with
                        // neither present, the value stays unset.
                        val kbps = classification.measuredKbps ?: classification.downlinkKbps
                        kbps?.let { event.value = it.toDouble() }
                        snowplow.track(event)
                    }
                } catch (t: Throwable) {
                    // Telemetry failures are logged and ignored.
                    Timber.w(t, "ANDROID-1547: low-data-mode telemetry post failed")
                }
            }
        } catch (t: Throwable) {
            // Registration failure is non-fatal.
            Timber.w(t, "ANDROID-1547: failed to register low-data-mode telemetry listener")
        }
    }

    private fun replayLatestMemoryExitSnapshot() {
        // Crashlytics may not be ready this early. A failure to obtain it yields null instead of
        // aborting onCreate.
        val crashlytics = try {
            FirebaseCrashlytics.getInstance()
        } catch (t: Throwable) {
            Timber.w(t, "ANDROID-1699: Crashlytics unavailable during memory-exit replay")
            null
        }
        // Adapts Crashlytics custom keys and non-fatals to the coordinator's gateway interface.
        // When Crashlytics is null, every method is a no-op, so the Snowplow and FullStory replay
        // still happens.
        val gateway = if (crashlytics != null) {
            object : MemoryExitCrashlyticsGateway {
                override fun setStringKey(key: String, value: String) = crashlytics.setCustomKey(key, value)
                override fun setIntKey(key: String, value: Int) = crashlytics.setCustomKey(key, value)
                override fun setLongKey(key: String, value: Long) = crashlytics.setCustomKey(key, value)
                override fun setBooleanKey(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)
                override fun recordNonFatal(throwable: Throwable) = crashlytics.recordException(throwable)
            }
        } else {
            object : MemoryExitCrashlyticsGateway {
                override fun setStringKey(key: String, value: String) = Unit
                override fun setIntKey(key: String, value: Int) = Unit
                override fun setLongKey(key: String, value: Long) = Unit
                override fun setBooleanKey(key: String, value: Boolean) = Unit
                override fun recordNonFatal(throwable: Throwable) = Unit
            }
        }
        // Reads the latest persisted snapshot, sends it to Snowplow, FullStory and the gateway,
        // and returns it, or null when nothing was replayed. The version name, version code and
        // build type are passed as fixed values.
        val replayedSnapshot = MemoryExitReplayCoordinator(
            snapshotStore = SharedPrefsMemoryExitSnapshotStore(sharedPreferences),
            emitToSnowplow = { event, properties -> Eventing.snowplowEventing.logEvent(event, properties) },
            emitToFullstory = { event, properties -> Eventing.fullstoryEventing.logEvent(event, properties) },
            crashlyticsGateway = gateway,
            appVersionName = "6.14.0.16452",
            appVersionCode = 16452,
            buildType = "release",
        ).replayLatestSnapshot()

        // The key write is retried only when Crashlytics was missing and a snapshot exists. With
        // Crashlytics present, the keys already went through the real gateway.
        if (crashlytics == null && replayedSnapshot != null) {
            scheduleDeferredCrashlyticsMemoryExitWrite(replayedSnapshot)
        }
    }

    private fun scheduleDeferredCrashlyticsMemoryExitWrite(snapshot: PersistedMemoryExitSnapshot) {
        // Makes a single attempt on the main looper after DEFERRED_CRASHLYTICS_RETRY_MS (5 s).
        // Only the Crashlytics keys are written, so the Snowplow and FullStory events are not sent
        // again; if Crashlytics is still unavailable, the failure is just logged.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                try {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    writeCrashlyticsKeys(
                        snapshot = snapshot,
                        crashlyticsGateway = object : MemoryExitCrashlyticsGateway {
                            override fun setStringKey(key: String, value: String) = crashlytics.setCustomKey(key, value)
                            override fun setIntKey(key: String, value: Int) = crashlytics.setCustomKey(key, value)
                            override fun setLongKey(key: String, value: Long) = crashlytics.setCustomKey(key, value)
                            override fun setBooleanKey(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)
                            override fun recordNonFatal(throwable: Throwable) = crashlytics.recordException(throwable)
                        },
                    )
                } catch (t: Throwable) {
                    Timber.w(t, "ANDROID-1699: deferred Crashlytics memory-exit replay failed")
                }
            },
            DEFERRED_CRASHLYTICS_RETRY_MS,
        )
    }

    private fun initializeSharedPreferences() {
        // Initialize muted videos to true
        if (!sharedPreferences.contains("VIDEOS_MUTED")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("VIDEOS_MUTED", true)
            editor.apply()
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // The logging and restart logic runs as the block handed to the interface's default
        // onNetworkStateChanged.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            // Dialog dismissal and flag changes happen on the main-thread executor, so
            // canRestartIfNeeded is mutated only there.
            AppExecutors.getAppExecutors().mainThread().execute {
                appBase.noNetworkConnectionDialog?.dismiss()
                Timber.d("connectivityManager:x isConnected=$isConnected")
                // For example, a disconnect sets the flag, and the next connected event clears it
                // and reruns only the network startups. A further connected event, with the flag
                // already false, does nothing.
                if (isConnected) {
                    if (canRestartIfNeeded) {
                        canRestartIfNeeded = false
                        Timber.d("startup: onNetworkStateChanged() calling addNetworkStartups")
                        startup(
                            context = this,
                            config = startupConfig,
                            getStartups = { addNetworkStartups(it) }
                        )
                    }
                } else {
                    canRestartIfNeeded = true
                }
            }
            Timber.d("connectivityManager:x canRestart=$canRestartIfNeeded")
        }
    }

    /** Starts the screenshot matching service (the user allowed it). */
    fun initShotService() {
        // The service is addressed by the class-name string in SHOT_SERVICE. On API 26 and later,
        // startForegroundService requires the service to call startForeground promptly.
        ContextCompat.startForegroundService(this, Intent().setClassName(this, SHOT_SERVICE))
    }

    fun stopShotService() {
        // Stops the same component that initShotService starts; stopping it when it is not running
        // has no effect.
        stopService(Intent().setClassName(this, SHOT_SERVICE))
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // The "application" tag identifies the callback's source. onTrimMemory passes the raw
        // level for the coordinator to interpret.
        memoryTrimCoordinator?.onLowMemory("application")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        memoryTrimCoordinator?.onTrimMemory(level, "application")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputed from the new configuration, so currentLanguage follows language changes while
        // the process lives.
        currentLanguage = newConfig.locale.displayLanguage
    }

    public override fun attachBaseContext(base: Context) {
        // FullStory is initialized here, before the base context is attached and before onCreate,
        // which makes it the earliest setup in this class.
        FS.init(this, base)
        super.attachBaseContext(base)
    }

    /**
     * Adds exactly the network startups. onCreate uses this entry point, while reconnects call
     * addNetworkStartups directly.
     */
    private fun addAllStartups(startupManagerBuilder: StartupManager.Builder): StartupManager.Builder {
        addNetworkStartups(startupManagerBuilder)
        return startupManagerBuilder
    }

    private fun addNetworkStartups(startupManagerBuilder: StartupManager.Builder): StartupManager.Builder {
        // Startups are added to the builder in this order; the startup manager decides
        // dependencies and threads. NetworkOkStartup's callback registers this application for
        // connectivity changes on every run, including reruns after a reconnect.
        startupManagerBuilder.addStartup(AppSecretValuesStartup())
        startupManagerBuilder.addStartup(OpenFeatureStartup())
        startupManagerBuilder.addStartup(
            NetworkOkStartup { registerConnectionChange() },
        )
        startupManagerBuilder.addStartup(BranchStartup())
        startupManagerBuilder.addStartup(ConfigStartup())
        startupManagerBuilder.addStartup(FirebaseStartup())
        startupManagerBuilder.addStartup(BrazeStartup())
        // ActiveUploadsStartup receives the application itself as its context.
        startupManagerBuilder.addStartup(ActiveUploadsStartup(this))

        return startupManagerBuilder
    }

    /**
     * Tied to the process lifecycle: the watchdog runs only while the app is in the foreground,
     * and going to the background stops it and releases every video player pool.
     */
    private inner class MediaMemoryLifecycleObserver : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            foregroundMemoryWatchdog?.start()
        }

        override fun onStop(owner: LifecycleOwner) {
            foregroundMemoryWatchdog?.stop()
            VideoPlayerPoolRegistry.releaseAll()
        }
    }

    companion object {
        /**
         * The startup manager's await timeout in milliseconds; onCompleted also compares each
         * run's measured duration against it.
         */
        private const val awaitTimeout = 2000L
        private const val DEFERRED_CRASHLYTICS_RETRY_MS = 5_000L
        private const val UNCAUGHT_EXIT_CODE = 10

        private const val SHOT_SERVICE = "com.cyrorio.liketoknowit.screenshots.ScanScreenshotsService"

        /**
         * Assigned at the very start of initialInitializations; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: RsApplication
        /**
         * Created at class initialization and registered as activity lifecycle callbacks in
         * initialInitializations. Because it is a var, reassigning it later would leave the
         * originally registered instance receiving the callbacks.
         */
        var appBase = RsActivityLifecycleCallbacks(RsBrazeManager.inAppMessageBlacklist)

        /**
         * JvmName avoids a JVM signature clash with the getter Kotlin generates for appContext.
         */
        @JvmName("appContextOf")
        fun getAppContext(): RsApplication = appContext

        @JvmName("appBaseOf")
        fun getAppBase(): RsActivityLifecycleCallbacks = appBase

        /**
         * Returns the system's first locale in Locale.toString form, e.g. "en_US", independent of
         * the app's own configuration.
         */
        fun systemLocale(): String =
            Resources.getSystem().configuration.locales[0].toString()

        fun systemLanguage(): String {
            return try {
                // Takes the first tag of the comma-separated list, e.g. "en-US,fr-FR" gives
                // "en-US". Any exception falls back to "en-us".
                Resources.getSystem().configuration.locales.toLanguageTags().split(",")[0]
            } catch (e: Exception) {
                Timber.d("invalid language tag, default to en-us")
                "en-us"
            }
        }

        /**
         * getStartups fills a fresh builder, which is then configured, built with the given
         * context and started. Each call creates a new manager, so the onCreate run and each
         * reconnect run are independent.
         */
        fun startup(context: Context, config: StartupConfig, getStartups: (StartupManager.Builder) -> StartupManager.Builder) {
            Timber.d("startup: startup() calling getStartups() then run")
            getStartups(
                StartupManager.Builder()
            )
                .setConfig(config)
                .build(context)
                .start()
        }

        /**
         * Computed on every access, so each startup run gets a new config with its own start time
         * and listener.
         */
        val startupConfig: StartupConfig
            get() {
                Timber.d("startup: getStartupConfig()")
                val start = SystemClock.elapsedRealtime()
                return StartupConfig.Builder()
                    .setLoggerLevel(LoggerLevel.ERROR)
                    .setAwaitTimeout(awaitTimeout)
                    .setListener(
                        object : StartupListener {
                            override fun onCompleted(
                                totalMainThreadCostTime: Long,
                                costTimesModels: List<CostTimesModel>,
                            ) {
                                // The duration runs from when this config was built, not from app
                                // start. For example, 2300 ms logs awaitTime true, since it is at
                                // least awaitTimeout (2000 ms).
                                val duration = SystemClock.elapsedRealtime() - start
                                Timber.d("startupTime: startup: getStartupConfig() onCompleted, took ${duration}ms, awaitTime? ${duration >= awaitTimeout}")
                                // Reconnect reruns also use this getter, so the listener, with its
                                // cold-launch and Datadog marks, fires after those later runs as
                                // well.
                                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.APP_STARTUP_DISPATCH_END)
                                DatadogAppLaunch.onAsyncBootstrapCompleted()
                            }
                        },
                    )
                    .build()
            }
    }
}
