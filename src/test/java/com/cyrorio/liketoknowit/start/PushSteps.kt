/*
 * Drives push notifications as a device would. push builds a cloud-messaging RECEIVE intent, finds
 * the app's messaging service from the manifest, and runs handleIntent on a worker thread while
 * idling the launcher until a notification with the title appears. open sends the content intent
 * of a shown notification, and allow switches the app's notifications in the NotificationManager
 * shadow. Everything read comes from that shadow's list of posted notifications.
 */
package com.cyrorio.liketoknowit.start

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessagingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's part of a push message (steps `device:push:<title>|<text>|<link>` and
 * `device:notification:<title>`): Play services hands the message to the app's messaging service
 * (the one the manifest registers for MESSAGING_EVENT), as a Braze push carries it; then the user
 * taps the notification the app showed, which sends its content intent. `device:notifications:off`
 * (or `on`) is the app's notification setting of the device: a fresh install on Android 13 or later
 * starts with it off.
 */
object PushSteps {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Counts pushes in this process, giving each message its own message id and campaign id.
     */
    private var sent = 0

    /** Delivers a push with [arg] = `title|text|link` and prints the notifications then shown. */
    fun push(launcher: AppLauncher, arg: String): Boolean {
        // Missing parts become empty: "Sale|Now on" gives title Sale, text Now on and no link.
        // Parts past the third are dropped.
        val (title, text, link) = (arg.split('|') + listOf("", "", "")).take(3)
        val receive = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("from", "stand-in-sender").putExtra("google.message_id", "0:stand-in-${++sent}")
            .putExtra("_ab", "true").putExtra("cid", "stand-in-campaign-$sent")
            .putExtra("t", title).putExtra("a", text)
        // A blank link adds no uri extra at all.
        if (link.isNotBlank()) receive.putExtra("uri", link)
        // The first service answering MESSAGING_EVENT in the app's package is used. With none, the
        // step returns false.
        val service = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0,
        ).firstOrNull() ?: return false
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(service.serviceInfo.name) as Class<FirebaseMessagingService>
        // the service is created on the main thread and handles the message on a worker thread, as on a phone
        val messaging = Robolectric.buildService(type).create().get()
        val worker = Thread { messaging.handleIntent(receive) }
        worker.start()
        val until = System.currentTimeMillis() + 10_000
        // Keeps idling while the worker runs. Once it ends, idling goes on until a notification
        // with the title shows or 10 s have passed.
        while (worker.isAlive || (notifications().none { it.title() == title } && System.currentTimeMillis() < until)) {
            launcher.idle(100)
        }
        printShown()
        return true
    }

    /** Prints the notifications the app shows. */
    fun printShown() = notifications().forEach { println("   notification: ${it.shown()}") }

    /**
     * Title and text joined by a slash. A missing part prints as null.
     */
    private fun Notification.shown() = "${title()} / ${extras.getCharSequence(Notification.EXTRA_TEXT)}"

    /** Taps the notification titled [title]: its content intent is sent. */
    fun open(launcher: AppLauncher, title: String): Boolean {
        // The last matching notification wins, so a blank title takes the most recent one.
        val notification = notifications().lastOrNull { title.isBlank() || it.title() == title } ?: return false
        println("   user: taps the notification ${notification.shown()}")
        // A notification without a content intent returns false.
        notification.contentIntent?.send() ?: return false
        // 200 ms of idling lets the intent's target start.
        launcher.idle(200)
        return true
    }

    /** Switches the app's notifications off or on in the device's settings. */
    fun allow(arg: String): Boolean {
        if (arg != "on" && arg != "off") return false
        // Only the shadow's flag changes; notifications already posted stay.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(arg == "on")
        return true
    }

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
}
