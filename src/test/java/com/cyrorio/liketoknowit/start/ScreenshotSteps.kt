package com.cyrorio.liketoknowit.start

import android.app.Service
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import server.str

/**
 * The device's part of screenshot matching (job 35), as the step `device:screenshot:<postId>`: the
 * user screenshots the post's image (the data file's post, its picture fetched as the phone shows
 * it); the phone saves the PNG in Pictures/Screenshots and its media store adds it and tells the
 * observers. First the device runs the services the app started (Robolectric only records them).
 * The step `device:permission:<allow|deny>` is the system's permission dialog answering the app's
 * last request (the photo permission of the screenshot setting).
 */
object ScreenshotSteps {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var startId = 0

    fun screenshot(postId: String): Boolean {
        runServices()
        val url = server.StandIn.store.find("posts", postId)?.str("hero_image") ?: return false
        val bytes = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // the post's image as the phone shows it, across the screen
        val shot = Bitmap.createScaledBitmap(image, SCREEN_WIDTH, image.height * SCREEN_WIDTH / image.width, true)
        val path = DeviceMediaStore.install().addScreenshot(shot)
        println("   device: screenshot of post $postId ($url) saved as $path, added to the media store")
        idle(1_000)
        return true
    }

    /**
     * The user answers the system's permission dialog for the Activity in front: the permissions it
     * asked for are granted (or denied); the Activity pauses behind the dialog, gets the answer and
     * resumes, as on a phone.
     */
    fun permission(launcher: AppLauncher, answer: String): Boolean {
        val activity = launcher.current ?: return false
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        val allow = answer == "allow"
        val asked = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(activity)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { result })
        instrumentation.callActivityOnResume(activity)
        println("   device: permission dialog: ${asked.joinToString()} -> $answer")
        idle(500)
        return true
    }

    /** Starts each service the app started (a new start of a running one goes to its onStartCommand) and ends those it stopped. */
    fun runServices() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val controller = services.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
                    .also { println("   device: started ${it.get().javaClass.simpleName}") }
            }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()
        }
    }

    private fun idle(ms: Long) {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private const val SCREEN_WIDTH = 1080
}

/**
 * The phone's media store (the system's MediaProvider, which Robolectric doesn't have): its images
 * (file path, name, type, size, the time added) in a SQLite table, answering queries with their
 * selection and order; an added image is announced to the content observers, as MediaProvider does.
 */
class DeviceMediaStore : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "mime_type TEXT, date_added INTEGER, width INTEGER, height INTEGER)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        db.query("images", projection, selection, args, null, null, order)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val item = ContentUris.withAppendedId(uri, db.insert("images", null, values))
        context!!.contentResolver.notifyChange(item, null)
        return item
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri) = "image/png"

    /** Saves [image] as a new screenshot file (Pictures/Screenshots) and adds it; returns its path. */
    fun addScreenshot(image: Bitmap): String {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")
        folder.mkdirs()
        val now = System.currentTimeMillis()
        val file = File(folder, "Screenshot_${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(now))}.png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.absolutePath)
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DATE_ADDED, now / 1000)
            put(MediaStore.Images.Media.WIDTH, image.width)
            put(MediaStore.Images.Media.HEIGHT, image.height)
        })
        return file.absolutePath
    }

    companion object {
        /** The device's media store, set up on its first use. */
        fun install(): DeviceMediaStore {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            val installed = app.contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY)?.use { it.localContentProvider }
            return installed as? DeviceMediaStore ?: Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }
}
