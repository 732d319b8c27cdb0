/*
 * Acts out device-side events for the app under Robolectric: a screenshot of a post's image, an
 * answer to the permission dialog, and a flip of a settings switch, each followed by runServices.
 * The screenshot path runs from the post lookup in server.StandIn.store, through an OkHttp fetch
 * and scaling to the screen width, into DeviceMediaStore.addScreenshot. Its insert notifies
 * content observers, and the main looper is then idled so the app can react before its logs,
 * dialog and notifications are printed. DeviceMediaStore keeps image rows in an in-memory SQLite
 * table and serves file bytes through the shadow resolver's stream suppliers. install must run
 * before addScreenshot so the provider is registered under the media store authority.
 */
package com.cyrorio.liketoknowit.start

import android.app.Activity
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
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import server.str

/**
 * The device's part of screenshot matching, as the step `device:screenshot:<postId>`: the
 * user screenshots the post's image (the data file's post, its picture fetched as the phone shows
 * it; `device:screenshot:<image url>`: another picture); the phone saves the PNG in
 * Pictures/Screenshots and its media store adds it and tells the observers; then what the phone's
 * log and screen show of OpenCV, and its notifications. Each of these steps also runs the services
 * the app started or stopped (Robolectric only records them).
 * The step `device:permission:<allow|deny>` is the system's permission dialog answering the app's
 * last request (the photo permission of the screenshot setting), and `device:switch:<label>` the user
 * flipping the switch of the settings row labelled <label> (its switch has no text of its own, so
 * `tap:` finds only the label).
 */
object ScreenshotSteps {

    /**
     * Read on every access rather than stored, so a new Application made for the next test is the
     * one used.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Running services keyed by class name. A second start of the same class reaches the existing
     * controller instead of building another, and a stop removes and destroys the entry.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    /**
     * Start ids for onStartCommand. It is pre-incremented, so the first start gets 1, and it keeps
     * counting across all services for as long as the object lives; it is never reset.
     */
    private var startId = 0

    /**
     * Only finding no post and no https URL ends the step early, and even then it returns true
     * after printing a note.
     */
    fun screenshot(postId: String): Boolean {
        // Services started by earlier actions are brought up first, so anything they register is
        // in place when the insert is announced.
        runServices()
        val url = server.StandIn.store.find("posts", postId)?.str("hero_image") ?: postId.takeIf { it.startsWith("https://") }
            ?: return true.also { println("   device: no post $postId in the data file: no screenshot") }
        // Fetched synchronously on the test thread, and use closes the response once its body is
        // read.
        val bytes = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        // Decoded at full size and then scaled to SCREEN_WIDTH with its aspect ratio kept. For
        // example, 2000×3000 becomes 1080 wide and 3000*1080/2000 = 1620 high. Multiplying before
        // dividing keeps integer division from losing precision.
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // the post's image as the phone shows it, across the screen
        val shot = Bitmap.createScaledBitmap(image, SCREEN_WIDTH, image.height * SCREEN_WIDTH / image.width, true)
        // install reuses the provider registered under the media store authority or sets one up.
        // addScreenshot writes the PNG and inserts its row, which notifies observers of the new
        // item's URI.
        val path = DeviceMediaStore.install().addScreenshot(shot)
        // postId equals url only when the argument was itself a URL, and that case picks the
        // wording.
        println("   device: screenshot of ${if (postId == url) "a picture" else "post $postId"} ($url) saved as $path, added to the media store")
        // About three seconds of wall time with the main looper idled in slices. This gives work
        // posted by the observer, and work on other threads that posts back, time to finish before
        // the log and screen are read.
        idle(3_000)
        // what the phone's log and screen then show of OpenCV, which the app loads to match the screenshot
        ShadowLog.getLogs().filter { it.tag.orEmpty().startsWith("OpenCV") || it.tag.orEmpty().startsWith("OCV") }
            .forEach { println("   device log: ${it.tag}: ${it.msg}") }
        (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing }?.let { dialog ->
            val shown = listOf(android.R.id.title, android.R.id.message).mapNotNull { dialog.findViewById<TextView>(it)?.text }
            // Title and message are read through the platform's android.R.id views, and a missing
            // one is dropped. Only an AlertDialog that is still showing gets this far.
            println("   device: dialog: ${shown.joinToString(" / ")}")
        }
        // Notifications posted during the wait are printed through PushSteps.
        PushSteps.printShown()
        return true
    }

    /**
     * The user answers the system's permission dialog for the Activity in front: the permissions it
     * asked for are granted (or denied); the Activity pauses behind the dialog, gets the answer and
     * resumes, as on a phone.
     */
    fun permission(launcher: AppLauncher, answer: String): Boolean {
        // The step returns false when no Activity is in front or that Activity recorded no
        // permission request.
        val activity = launcher.current ?: return false
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        // Any answer other than exactly allow counts as a denial.
        val allow = answer == "allow"
        val asked = request.requestedPermissions
        // The grant or denial is recorded on the shadow application before the callback runs. A
        // permission check made from onRequestPermissionsResult therefore already sees the answer.
        if (allow) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pausing first and resuming after follows the platform's order: the Activity pauses
        // behind the dialog and gets the result before it resumes. Code that rechecks permissions
        // in onResume thus runs once the answer is known.
        instrumentation.callActivityOnPause(activity)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every asked permission gets the same result. For example, two permissions answered with
        // allow give [GRANTED, GRANTED].
        activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { result })
        // performResume is hidden from the public Activity API, so it is called by reflection. Its
        // boolean and reason parameters are matched by type, which ties this call to that method's
        // signature in the Android version Robolectric runs.
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, activity, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "permission dialog closed"))
        println("   device: permission dialog: ${asked.joinToString()} -> $answer")
        // Half a second of looper time lets work posted by the callback run, and then any services
        // it started are brought up.
        idle(500)
        runServices()
        return true
    }

    /** Flips the switch beside the text [label] on the Activity in front. */
    fun switch(launcher: AppLauncher, label: String): Boolean {
        // Depth-first list of a view and all its descendants, with the view itself first, so
        // firstOrNull below finds the first match in layout order.
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val views = all(launcher.current?.window?.decorView ?: return false)
        // The label is matched trimmed and case-insensitively, only against text views that are
        // not CompoundButtons, since the switch carries no text. The first match in tree order
        // wins.
        val title = views.firstOrNull { it is TextView && it !is CompoundButton && it.text.toString().trim().equals(label, true) } ?: return false
        // The switch is searched only inside the label's direct parent, so the label and its
        // switch must share one row container; otherwise the step returns false.
        val row = title.parent as? ViewGroup ?: return false
        val switch = all(row).firstOrNull { it is CompoundButton } ?: return false
        // performClick toggles the button and runs its listener as a tap does. The printed state
        // is read after the click.
        switch.performClick()
        println("   user: switch \"$label\" -> ${if ((switch as CompoundButton).isChecked) "on" else "off"}")
        idle(500)
        runServices()
        return true
    }

    /**
     * Runs the services as Android does: ends those the app stopped, starts each it started (a new
     * start of a running one goes to its onStartCommand). Robolectric only records the calls, in two
     * lists, so the device steps run this after each of their own actions, and stops go first.
     */
    fun runServices() {
        val shadow = shadowOf(app)
        // Stops are drained before starts. A service stopped and then started since the last run
        // is therefore destroyed and created anew, not left stopped.
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            // A stop of a class not in the map, or of an intent without a component, does nothing.
            // destroy returns the controller, and its service's name is printed.
            services.remove(intent.component?.className)?.destroy()?.also { println("   device: stopped ${it.get().javaClass.simpleName}") }
        }
        while (true) {
            val intent = shadow.nextStartedService ?: break
            // Intents without an explicit component are skipped, because the class to build comes
            // from the component name.
            val name = intent.component?.className ?: continue
            // Only the first start of a class builds and creates its service; later starts reuse
            // the controller. onCreate therefore runs once per service and onStartCommand runs on
            // every start.
            val controller = services.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
                    .also { println("   device: started ${it.get().javaClass.simpleName}") }
            }
            // Each start carries its own intent, flags 0 and the next start id. For example, the
            // third start across all services gets id 3.
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /**
     * Advances the main looper 50 ms of shadow time per pass while also sleeping 50 ms of real
     * time. Looper-posted work and other threads both get about ms of time, and the call always
     * lasts at least ms of wall time.
     */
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
 * and videos (file, name, type, size, the time added) in a SQLite table, answering queries with
 * their selection and order, the files' bytes through the resolver's streams; an added item is
 * announced to the content observers, as MediaProvider does.
 */
class DeviceMediaStore : ContentProvider() {

    /**
     * In-memory database created in onCreate, which Robolectric.setupContentProvider runs. Every
     * other method relies on onCreate having run first.
     */
    private lateinit var db: SQLiteDatabase
    /**
     * Folder for files of items inserted without a _data path. It is made on the first such insert
     * and marked deleteOnExit.
     */
    private val dir by lazy { kotlin.io.path.createTempDirectory("device-media").toFile().apply { deleteOnExit() } }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, " +
                "mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER)"
        )
        return true
    }

    /**
     * The numeric last segment of an item URI, as a string for selection arguments. A collection
     * URI such as the external images URI gives null.
     */
    private fun id(uri: Uri) = uri.lastPathSegment?.toLongOrNull()?.toString()

    /** [values] the table keeps (MediaProvider's other columns are of no use here). */
    private fun kept(values: ContentValues?) = ContentValues(values ?: ContentValues()).apply {
        // Removing columns from a copy leaves the caller's values untouched, so an insert or
        // update never names a column the table lacks.
        keySet().toList().filterNot { it in COLUMNS }.forEach { remove(it) }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        // a file's size is what has been written to it so far
        db.query("images", arrayOf("_id", "_data"), null, null, null, null, null).use { rows ->
            while (rows.moveToNext()) {
                // Sizes are refreshed for every row before each query, because the app may write
                // through the output stream after inserting. A file not yet written reads as
                // length 0, as does a missing file.
                db.execSQL("UPDATE images SET _size = ? WHERE _id = ?", arrayOf(File(rows.getString(1)).length(), rows.getLong(0)))
            }
        }
        // a column the table doesn't keep reads as null
        val columns = projection?.map { if (it in COLUMNS) it else "NULL AS $it" }?.toTypedArray()
        // An id in the URI selects that one row and ignores the caller's selection; otherwise the
        // selection and args go to SQLite as given. For example, the projection [_id, orientation]
        // becomes [_id, NULL AS orientation]. A null projection selects every column.
        val item = id(uri)
        return if (item != null) db.query("images", columns, "_id = ?", arrayOf(item), null, null, order)
        else db.query("images", columns, selection, args, null, null, order)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = kept(values)
        // date_added is stored in seconds since the epoch, as MediaStore keeps it.
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000)
        // The default type comes from the URI: a path with a video segment gives video/mp4, and
        // anything else gives image/jpeg.
        if (!row.containsKey("mime_type")) row.put("mime_type", if ("video" in uri.pathSegments) "video/mp4" else "image/jpeg")
        // SQLiteDatabase.insert returns the new row id, which also names the made file and ends
        // the returned URI.
        val id = db.insert("images", null, row)
        // an item added without a file gets one, which the app then writes through the resolver
        val file = row.getAsString("_data")?.let(::File)
            ?: File(dir, "$id-${row.getAsString("_display_name") ?: "IMG_$id"}").also { made ->
                made.createNewFile()
                // The made file is named from the id plus the display name, or IMG_<id> without
                // one; for example, id 4 with no name gives 4-IMG_4. Its path is written back so
                // later queries, size refreshes and deletes find it.
                db.execSQL("UPDATE images SET _data = ? WHERE _id = ?", arrayOf(made.absolutePath, id))
            }
        // Appending the id to the insert URI gives, for id 4, a URI ending in /4, which id() reads
        // back in the other methods.
        val item = ContentUris.withAppendedId(uri, id)
        // Streams are registered on the shadow resolver per item URI, so opening that URI's input
        // or output stream reads or writes the file. Each open calls the supplier again for a
        // fresh stream.
        shadowOf(context!!.contentResolver).apply {
            registerInputStreamSupplier(item) { file.inputStream() }
            registerOutputStreamSupplier(item) { file.outputStream() }
        }
        // Announcing the item URI reaches observers of that URI, and observers of its parents that
        // registered for descendants.
        context!!.contentResolver.notifyChange(item, null)
        return item
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // Only item URIs are updated; a collection URI changes nothing and returns 0, whatever its
        // selection.
        val item = id(uri) ?: return 0
        // an update of columns the table doesn't keep still finds its item
        val row = kept(values).apply { if (size() == 0) put("_id", item) }
        // With no kept column left, _id is set to its own value so SQLite still runs the update
        // and counts the row: 1 if it exists, 0 if not.
        return db.update("images", row, "_id = ?", arrayOf(item))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val item = id(uri) ?: return 0
        // The file is deleted before its row, while its path can still be read. An unknown id
        // deletes nothing and returns 0.
        db.query("images", arrayOf("_data"), "_id = ?", arrayOf(item), null, null, null).use {
            if (it.moveToFirst()) File(it.getString(0)).delete()
        }
        return db.delete("images", "_id = ?", arrayOf(item))
    }

    /**
     * Null for a collection URI or an unknown id.
     */
    override fun getType(uri: Uri): String? = id(uri)?.let { item ->
        db.query("images", arrayOf("mime_type"), "_id = ?", arrayOf(item), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /** Saves [image] as a new screenshot file (Pictures/Screenshots) and adds it; returns its path. */
    fun addScreenshot(image: Bitmap): String {
        // Pictures/Screenshots under the external storage directory, which mkdirs leaves as it is
        // if it already exists.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")
        folder.mkdirs()
        val now = System.currentTimeMillis()
        // The name comes from the same instant that becomes date_added, formatted in the US
        // locale.
        val file = File(folder, "Screenshot_${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(now))}.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Inserting through the resolver reaches whichever provider holds the authority and goes
        // through insert's observer notification. Because _data is given, insert uses this file
        // instead of making one.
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
        /**
         * The table's columns. kept() and query() test names against this set, so a new column
         * must be added both here and in the CREATE TABLE.
         */
        private val COLUMNS = setOf(
            "_id", "_data", "_display_name", "title", "mime_type", "_size", "date_added", "date_modified", "width", "height",
        )

        /** The device's media store, set up on its first use. */
        fun install(): DeviceMediaStore {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // An already-registered DeviceMediaStore is found through a client and reused. use
            // closes the client once its local provider has been read.
            val installed = app.contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY)?.use { it.localContentProvider }
            // When none is registered, a new one is set up under the media store authority and its
            // onCreate is run.
            return installed as? DeviceMediaStore ?: Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }
}
