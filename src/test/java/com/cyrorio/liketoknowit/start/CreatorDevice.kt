/*
 * Plays the phone's side of photos and background work in Robolectric tests. It installs the
 * manifest's content providers once per test application, fills and queries a media store, answers
 * a photo picker request with a stored photo, and hands due WorkManager jobs to SystemJobService.
 * runScheduledWork needs WorkManager to be initialized, which installAppProviders does through the
 * startup provider. It then reaches the JobScheduler inside SystemJobScheduler by reflection.
 * providersInstalled is the only state kept between calls.
 */
package com.cyrorio.liketoknowit.start

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's part in the creator's work: the photos a phone holds (its media store, which the
 * app reads and writes through its ContentResolver), the system photo picker's answer, and the
 * scheduled work that Android starts once its constraints hold (WorkManager hands its work to
 * JobScheduler, and the system runs each due job through the app's SystemJobService).
 */
object CreatorDevice {

    /**
     * Read anew on each use, so it names the application of the current test.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Installs the content providers of the app's manifest, as Android does when it starts the
     * app's process (among them androidx.startup's, which initializes WorkManager). Once per run:
     * AppLauncher does it at the start, and the tests that start no launcher do it themselves.
     */
    fun installAppProviders() {
        // once per app: each test of a run starts a new one
        if (providersInstalled === app) return
        // This is set before any provider is created, so a second call for the same application
        // returns at the check above.
        providersInstalled = app
        // a new process has no WorkManager nor startup components yet: those an earlier test's app made go
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { name ->
            val field = WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }
            // Each static instance is cleared only when it belongs to another test's application.
            // An instance already made for this app, or no instance, is kept.
            if ((field.get(null) as WorkManagerImpl?)?.applicationContext?.let { it !== app } == true) field.set(null, null)
        }
        val startup = AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
        val context = AppInitializer::class.java.getDeclaredField("mContext").apply { isAccessible = true }
        // The same rule applies to androidx.startup: its singleton is dropped when its stored
        // context is another app, so its initializers run again for this one.
        if ((startup.get(null) as AppInitializer?)?.let { context.get(it) !== app } == true) startup.set(null, null)
        // Every provider the manifest declares is created from its ProviderInfo. A manifest with
        // none gives an empty list here.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach { info ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<ContentProvider>
            // create(info) attaches the provider with its authority so the content resolver can
            // reach it.
            Robolectric.buildContentProvider(type).create(info)
        }
    }

    private var providersInstalled: Context? = null

    // region media store

    /** Puts a photo named [name] in the device's media store (a JPEG drawn from the name); returns its uri. */
    fun addPhoto(name: String): Uri {
        // Called on every add and query, so either can be the first use of the media store.
        DeviceMediaStore.install()
        // The bitmap is a 1080 by 1350 portrait frame, with a white circle of radius 300 centred
        // at 540,675.
        val bitmap = Bitmap.createBitmap(1080, 1350, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // The hue comes from the name, so the same name gives the same picture: a hashCode of
            // 0x12345 masks to 9029, and 9029 % 360 gives hue 29.
            drawColor(Color.HSVToColor(floatArrayOf((name.hashCode() and 0xffff) % 360f, 0.45f, 0.85f)))
            drawCircle(540f, 675f, 300f, Paint().apply { color = Color.WHITE })
        }
        // The row is inserted first and its bytes are written afterwards through the returned uri.
        // A null uri throws.
        val uri = app.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$name.jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            },
        )!!
        // Saved as JPEG at quality 90. use closes the stream even when compress fails.
        app.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    /** The uri of the photo named [name] in the media store, or null. */
    fun photo(name: String): Uri? = DeviceMediaStore.install().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID),
        "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?", arrayOf("$name.%"), "${MediaStore.MediaColumns._ID} DESC",
    ).use { if (it.moveToFirst()) ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0)) else null }

    /**
     * Answers the photo picker [activity] opened, as the system picker does when the user taps the
     * photo named [name]: the pick goes back to the activity as its result. False when no picker is open.
     */
    fun pickPhoto(activity: Activity, name: String): Boolean {
        val shadow = shadowOf(activity)
        // Drains the started-for-result queue until a picker intent appears. Intents passed over
        // on the way are taken off the queue too.
        val request = generateSequence { shadow.nextStartedActivityForResult }
            .firstOrNull { it.intent.action in PICKER_ACTIONS } ?: return false
        // photo() returns the newest row whose display name is the name followed by a dot, so a
        // photo is added only when the store holds none by that name.
        val uri = photo(name) ?: addPhoto(name)
        // The result is sent against the picker's own intent, with read permission on the uri as
        // the system picker grants it.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        return true
    }

    /**
     * Covers the photo picker as well as the document, content and pick actions an app may start
     * instead.
     */
    private val PICKER_ACTIONS = setOf(MediaStore.ACTION_PICK_IMAGES, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK)

    // endregion

    // region scheduled work

    /**
     * Runs the app's scheduled jobs whose constraints hold now (a network job needs a connected
     * network), as Android does: each job goes to the app's [SystemJobService] with its parameters
     * and leaves the pending list; then waits up to [timeoutMs] for the jobs to finish. Returns how
     * many jobs ran.
     */
    fun runScheduledWork(timeoutMs: Long = 30_000): Int {
        // WorkManager schedules on its own JobScheduler namespace; the jobs are the ones it handed there
        val scheduler = WorkManagerImpl.getInstance(app).schedulers.filterIsInstance<SystemJobScheduler>().map { system ->
            SystemJobScheduler::class.java.getDeclaredField("mJobScheduler").apply { isAccessible = true }.get(system) as JobScheduler
        }.firstOrNull() ?: return 0
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Passed into each job's parameters so workers see the network the device has.
        val network = connectivity.activeNetwork
        // With no active network, a job that requires any network stays pending.
        val connected = connectivity.activeNetworkInfo?.isConnected == true
        // Due jobs are only those handled by SystemJobService whose network need is met and that
        // ask for neither charging nor idle. No other constraint is checked.
        val due = scheduler.allPendingJobs.filter { job ->
            job.service.className == SystemJobService::class.java.name &&
                (job.requiredNetwork == null || connected) && !job.isRequireCharging && !job.isRequireDeviceIdle
        }
        // Each due job is cancelled first so it leaves the pending list and cannot run twice, and
        // then it gets a new service instance.
        val running = due.map { job ->
            scheduler.cancel(job.id)
            val service = Robolectric.buildService(SystemJobService::class.java).create().get()
            // Carries the job's id and extras, its expedited flag and the active network. The new
            // Bundle holds no transient extras.
            val params = JobParameters(
                null, null, job.id, job.extras, Bundle(), null, 0,
                false, job.isExpedited, false, null, null, network,
            )
            // The shadow of each service records when the job reports finished.
            service.onStartJob(params)
            service
        }
        val deadline = System.currentTimeMillis() + timeoutMs
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time, until every
        // service has finished or the timeout passes. A timeout does not fail; the count is still
        // returned.
        while (running.any { !shadowOf(it).isJobFinished } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // the workers' results reach the app's observers through the main thread
        repeat(10) {
            // Ten rounds give about 200 ms of real time and 500 ms of looper clock for posted
            // results to be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // Counts jobs started, not jobs that succeeded.
        return running.size
    }

    // endregion
}
