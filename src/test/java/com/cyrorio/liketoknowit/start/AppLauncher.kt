/*
 * Runs an Android app under Robolectric the way the system and a user would, printing what happens
 * as it goes. launch() prepares the process (providers, the Compose UI dispatcher, network,
 * browser) and starts the first Activity. settle() then loops: it runs the main looper, starts
 * every queued Activity through start(), and lets finishAndDestroy() tear down finished ones,
 * until neither Activities nor server.StandIn.log change for quietMs. The shared state is the
 * stack of Entry objects: start() pushes onto it, finishAndDestroy() removes from it, and current,
 * tap(), type() and scroll() read its front. launch() must come first; after that, step() and
 * signIn() drive the screen and close() ends it.
 */
package com.cyrorio.liketoknowit.start

import android.app.Activity
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Does the host's part of starting the app in Robolectric: the manifest's Application is already
 * created by Robolectric; this starts the Activity an intent resolves to, then, as Android would,
 * every Activity the app starts in turn, until nothing new happens (no Activity, no request to the
 * server stand-in) for [quietMs], running the main looper and letting the app's background threads work. As Android does, it keeps a back stack:
 * a finished Activity is destroyed, its result goes to the Activity that started it and the one
 * behind comes back; an intent for a singleTop/singleTask Activity (or with CLEAR_TOP/SINGLE_TOP)
 * that is already there goes to its onNewIntent. It is also the device's browser: an https page the
 * app opens outside itself is fetched from the stand-in (through the device's proxy), and a redirect
 * into the app's own scheme is handed back to the app. And it performs the user's steps
 * ([step]: taps, typing, back, scrolling, links, relaunch).
 */
class AppLauncher(private val timeoutMs: Long = 20_000, private val quietMs: Long = 2_000) {

    /**
     * The application context, used for the package manager, system services and the shadow that
     * queues started intents.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** An Activity of the app: its controller, the intent that started it and who started it. */
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Activity?) {
        // Read through the controller on every access, so it always gives the instance the
        // controller drives.
        val activity: Activity get() = controller.get()
        // True once this class has called pause().stop() on the Activity. The Activity itself is
        // never asked, so every lifecycle call made here must keep this flag in step, or the next
        // restart()/pause() will be the wrong one.
        var stopped = false
    }

    /**
     * The back stack, with the front at the end. A finished Activity stays in the list until
     * finishAndDestroy() removes it, so every lookup here skips entries whose Activity
     * isFinishing.
     */
    private val stack = mutableListOf<Entry>()

    /** The Activities started, in order. */
    val started = mutableListOf<Activity>()

    /** The Activity in front (the last started one that is not finishing). */
    val current: Activity?
        get() = stack.lastOrNull { !it.activity.isFinishing }?.activity

    /** The launcher intent of the app, as the home screen sends it. */
    fun launcherIntent(): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")

    /** The intent a tapped link sends. */
    fun viewIntent(link: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(app.packageName)

    /**
     * Each preparation step must run before the first Activity starts, because that Activity may
     * go online or open a link in its first frame. NEW_TASK is added because the start comes from
     * outside any Activity, as it does from the home screen. Returns this so steps can be chained.
     */
    fun launch(intent: Intent): AppLauncher {
        // as the phone does when it starts the app's process (Robolectric has already made the Application)
        CreatorDevice.installAppProviders()
        deliverDroppedUiDispatch()
        connectNetwork()
        installBrowser()
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        settle()
        return this
    }

    /**
     * A new process's Compose UI dispatcher has nothing pending. Here it lives on from an earlier test in this JVM,
     * which may have ended with its dispatch queued on the main looper; Robolectric's reset dropped that message,
     * and the dispatcher, still marked as scheduled, would run nothing again (no recomposition): deliver it as a frame.
     */
    private fun deliverDroppedUiDispatch() {
        // The Main coroutine context's interceptor is the AndroidUiDispatcher that Compose
        // recomposes on.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // The private frame callback is read by reflection and run directly. Frame time is in
        // nanoseconds, so an uptime of 1500 ms gives 1_500_000_000.
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        (callback.get(dispatcher) as Choreographer.FrameCallback).doFrame(SystemClock.uptimeMillis() * 1_000_000)
    }

    /** The device is online, as a phone with a data connection is (names still resolve only to localhost). */
    private fun connectNetwork() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // With no active network there is nothing to mark, and the capabilities stay as
        // Robolectric set them.
        val network = cm.activeNetwork ?: return
        shadowOf(cm).setNetworkCapabilities(
            network,
            ShadowNetworkCapabilities.newInstance().also {
                // INTERNET is the capability apps check before they treat the device as online.
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            },
        )
    }

    // region the browser

    /**
     * The device's browser: a package that handles https links, as a phone has one. Its pages are
     * fetched by [browse]. No package here can carry the signatures of the browsers the app's
     * allow-list names, so the sign-in's AuthorizationService (the one the app caches on its user)
     * is one that takes this browser: [lendBrowser].
     */
    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        // The signature is built from the package name's bytes only so that the package has one.
        // The signatures field is deprecated, hence the suppression.
        pm.installPackage(PackageInfo().apply {
            packageName = BROWSER
            versionName = "1.0"
            @Suppress("DEPRECATION")
            signatures = arrayOf(android.content.pm.Signature(BROWSER.toByteArray()))
            applicationInfo = ApplicationInfo().apply { packageName = BROWSER }
        })
        val component = ComponentName(BROWSER, "$BROWSER.Browser")
        // IfNotPresent keeps a second launch() in the same process from adding the Activity twice.
        pm.addActivityIfNotPresent(component)
        // The filter accepts only VIEW with http or https, so an app intent for any other scheme
        // does not resolve to this package.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * Lazy, so one instance is made and lendBrowser() can compare by identity. The matcher accepts
     * only the BROWSER package, whatever its signature.
     */
    private val browserAuthService by lazy {
        AuthorizationService(app, AppAuthConfiguration.Builder().setBrowserMatcher { it.packageName == BROWSER }.build())
    }

    /** The launcher's one reach into the app: the user's cached AuthorizationService is one that takes this browser. */
    private fun lendBrowser() {
        // With no signed-in user there is no cached service to replace yet. The call repeats on
        // every settle() pass, so a user who signs in later still gets it.
        val user = User.getCurrentUser() ?: return
        // The identity check avoids reassigning the field on every pass.
        if (user.authService !== browserAuthService) user.authService = browserAuthService
    }

    /** Opens [url] as a browser does: follows https redirects; a redirect into another scheme goes back to the app. */
    private fun browse(url: String) {
        var at = URI(url)
        // At most ten hops. After the tenth redirect the loop ends with nothing printed and
        // nothing started.
        repeat(10) {
            val connection = at.toURL().openConnection() as HttpURLConnection
            // Redirects are followed by hand so that a Location in a non-http scheme can be caught
            // instead of fetched.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "text/html,*/*")
            // A connection failure is printed, and the page load ends there.
            val code = try {
                connection.responseCode
            } catch (e: Exception) {
                println("== browser: $at: $e")
                return
            }
            val location = connection.getHeaderField("Location")
            // Only a 3xx that carries a Location is followed. Any other answer is printed as a
            // page.
            if (code in 300..399 && location != null) {
                at = at.resolve(location)
                if (at.scheme != "http" && at.scheme != "https") {
                    // The query is cut from the printed URI only; the intent still gets the whole
                    // URI.
                    println("== browser: back to the app: ${at.toString().substringBefore('?')}")
                    start(Intent(Intent.ACTION_VIEW, Uri.parse(at.toString())).addCategory(Intent.CATEGORY_BROWSABLE))
                    return
                }
                // Goes on to the next hop with the new address.
                return@repeat
            }
            // The error stream holds the body for codes of 400 and above. Either stream may be
            // null, and use() closes it.
            val body = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes().decodeToString() }
            // At most 200 characters of the body, on one line.
            println("== browser: $at: $code ${connection.contentType.orEmpty()} ${body.orEmpty().take(200).replace('\n', ' ')}")
            return
        }
    }

    // endregion
    // region Activities

    private fun start(intent: Intent) {
        // Flags 0: resolution is not limited to DEFAULT-category Activities.
        val resolved = app.packageManager.resolveActivity(intent, 0)
        if (resolved == null) {
            println("== no activity for $intent")
            return
        }
        val info = resolved.activityInfo
        // Outside the app, only http(s) VIEW intents do anything, through browse(). Other intents
        // are printed and dropped.
        if (info.packageName != app.packageName) {
            val data = intent.data
            if (intent.action == Intent.ACTION_VIEW && (data?.scheme == "https" || data?.scheme == "http")) browse(data.toString())
            else println("== outside the app: $intent")
            return
        }
        // Captured before anything finishes, so the new Activity's caller is the one that was in
        // front when the start began.
        val shown = stack.lastOrNull { !it.activity.isFinishing }
        val flags = intent.flags
        // The finished Activities are removed later by finishAndDestroy(). Because existing skips
        // finishing ones, a CLEAR_TASK start always makes a new instance.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }

        val mode = info.launchMode
        // Matched by class name, top-most first, as Android picks the instance nearest the front.
        val existing = stack.lastOrNull { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        val singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        val clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ||
            flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        // singleTask/singleInstance or CLEAR_TOP reuse any live instance. singleTop reuses one
        // only when it is the Activity in front.
        if (existing != null && (clearTop || (singleTop && existing === shown))) {
            // the ones above it go away
            stack.subList(stack.indexOf(existing) + 1, stack.size).forEach { it.activity.finish() }
            // A standard-mode Activity reached by CLEAR_TOP without SINGLE_TOP is not reused: it
            // is finished and created anew below, as Android does.
            if (singleTop || mode != ActivityInfo.LAUNCH_MULTIPLE) {
                // as Android does: paused (or restarted when stopped), onNewIntent, resumed
                if (existing.stopped) existing.controller.restart() else existing.controller.pause()
                existing.controller.newIntent(intent)
                existing.controller.resume()
                existing.stopped = false
                println("== new intent: ${info.name}")
                // Removes the entries finished above existing. existing is no longer stopped, so
                // it is not restarted a second time there.
                finishAndDestroy()
                return
            }
            existing.activity.finish()
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        // setup() takes the Activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        // The caller is recorded so finishAndDestroy() can hand this Activity's result back to it.
        stack += Entry(controller, intent, shown?.activity)
        started += controller.get()
        // the Activity that was in front goes to the back (unless the new one finished at once, as a trampoline does)
        if (shown != null && !shown.stopped && !shown.activity.isFinishing && !controller.get().isFinishing) {
            // The old front Activity pauses before it stops, following the order used on Android.
            shown.controller.pause().stop()
            shown.stopped = true
        }
        // Handles an Activity that called finish() during setup(), such as a trampoline, together
        // with the entries finished above.
        finishAndDestroy()
    }

    /**
     * Destroys the finished Activities, hands each one's result to the Activity that started it, and
     * brings back the one that is then in front. True when something changed.
     */
    private fun finishAndDestroy(): Boolean {
        var changed = false
        // filter() makes a copy, so removing from stack inside the loop is safe.
        for (entry in stack.filter { it.activity.isFinishing }) {
            val activity = entry.activity
            if (!activity.isDestroyed) {
                // An Activity still showing is paused and stopped first, because destroy() expects
                // a stopped Activity.
                if (!entry.stopped) entry.controller.pause().stop()
                entry.controller.destroy()
            }
            stack.remove(entry)
            changed = true
            val caller = entry.caller
            // A result goes only to a caller that is still alive. A caller that has itself been
            // destroyed gets nothing.
            if (caller != null && !caller.isDestroyed) {
                val result = shadowOf(activity)
                // only an Activity started for a result (request code >= 0) has one waiting, as on Android
                // (Robolectric records every start's intent with its request code, -1 included)
                val code = runCatching {
                    // A private method of Robolectric's instrumentation shadow maps the intent
                    // back to its recorded start. If the method or field can't be reached,
                    // runCatching gives -1, and no result is sent.
                    val target = ReflectionHelpers.callInstanceMethod<Any>(shadowOf(ShadowInstrumentation.getInstrumentation()),
                        "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, entry.intent))
                    ReflectionHelpers.getField<Int>(target, "requestCode")
                }.getOrDefault(-1)
                // receiveResult calls the caller's onActivityResult. Its failures are swallowed,
                // so one bad result does not stop the teardown of the rest.
                if (code >= 0) runCatching { shadowOf(caller).receiveResult(entry.intent, result.resultCode, result.resultIntent) }
            }
        }
        val front = stack.lastOrNull()
        // Only when something was removed: a stopped front Activity that is newly exposed comes
        // back to resumed.
        if (changed && front != null && front.stopped) {
            front.controller.restart().resume()
            front.stopped = false
        }
        return changed
    }

    private fun settle(): Boolean {
        // Two limits apply: the loop stops after quietMs with no change, and in any case after
        // timeoutMs.
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastChange = System.currentTimeMillis()
        var anything = false
        // The log size at the start is the baseline, so only requests made from here on count.
        var requests = server.StandIn.log.size
        while (System.currentTimeMillis() < deadline) {
            lendBrowser()
            // idleFor advances the looper's clock by 50 ms and runs everything due in it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            layOut()
            // Real time for the app's background threads, which the looper clock does not drive.
            Thread.sleep(50)
            var changed = false
            while (true) {
                // Drains every intent the app has started since the last pass, in order. Starting
                // one may queue more, which the same loop picks up.
                val next = shadowOf(app).nextStartedActivity ?: break
                start(next)
                changed = true
            }
            if (finishAndDestroy()) changed = true
            // a request to the servers counts as something happening: its answer is still to come
            if (server.StandIn.log.size != requests) {
                requests = server.StandIn.log.size
                lastChange = System.currentTimeMillis()
            }
            if (changed) {
                lastChange = System.currentTimeMillis()
                anything = true
            }
            // With quietMs 2000 and the last change at t=5000 ms, the first pass at or after 7000
            // ms ends the loop.
            if (System.currentTimeMillis() - lastChange >= quietMs) break
        }
        // True if any Activity was started or removed. New requests alone only extend the wait.
        return anything
    }

    /**
     * Lays out the Compose content of the screen in front and draws its windows, as a frame on a device would
     * (Robolectric draws no frame, and Compose lays out its changes when it draws; a picture's cross-fade starts
     * in the first frame that draws it and advances with the clock in the next ones). Frames are drawn with the
     * native graphics StartApp runs with (the legacy graphics of the other tests draw no pictures).
     */
    private fun layOut() {
        val activity = current ?: return
        if (activity.isDestroyed) return
        // Lays out every Compose root in the front window and in its dialogs and popups.
        roots(activity).forEach { root -> composeRoots(root).forEach { it.measureAndLayoutForTest() } }
        // The frame is drawn only for its side effects and then freed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) frame(activity).recycle()
    }

    // endregion
    // region steps

    private var lastToast: android.widget.Toast? = null

    /**
     * Performs one step (`tap:<text>`, `type:<label>=<value>`, `back`, `scroll:down|up`, `link:<url>`,
     * `relaunch`, `wait:<ms>`, `device:<name>:<arg>`), lets the app settle, and prints the screen.
     */
    fun step(step: String) {
        val kind = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        println("== step: $step")
        // Each branch gives null when done, or the reason it could not be done.
        val done: String? = when (kind) {
            "tap" -> tap(arg)
            "type" -> type(arg.substringBefore('='), arg.substringAfter('=', ""))
            "back" -> if (current == null) "no Activity is showing" else { current!!.onBackPressed(); null }
            "scroll" -> scroll(arg != "up")
            "link" -> { start(viewIntent(arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); null }
            "relaunch" -> relaunch()
            "wait" -> { idle(arg.toLongOrNull() ?: 1000); null }
            "device" -> if (DeviceSteps.run(this, arg.substringBefore(':'), arg.substringAfter(':', ""))) null
            else "no device step ${arg.substringBefore(':')}"
            else -> "unknown step"
        }
        if (done != null) println("== step not done: $done")
        // The app settles even after a step that was not done, so the printed screen is always
        // current.
        settle()
        printScreen()
    }

    /**
     * Signs in as a user does: the Log in path of AuthActivity's entry screen, with its own texts
     * (the Log in link, the email typed into its field, Continue).
     */
    fun signIn(email: String) {
        // Each step() below settles before the next one, so every text is looked up on the screen
        // the previous step produced.
        val auth = current ?: error("no Activity is showing")
        if (auth.javaClass.name != "com.cyrorio.liketoknowit.AuthActivity") error("signin: ${auth.javaClass.name} is showing, not AuthActivity")
        // The Log in link is tapped only when the screen shows the have-an-account prompt.
        // Otherwise the email field is expected to be showing already.
        if (auth.getString(R.string.have_an_account_qm) in texts(auth)) step("tap:" + auth.getString(R.string.log_in_sentence))
        step("type:" + auth.getString(R.string.enter_your_email) + "=" + email)
        step("tap:" + auth.getString(R.string.continue_label))
    }

    /** Runs the main looper and the app's threads for [ms]. */
    fun idle(ms: Long) {
        // Wall-clock time: each pass advances the looper clock by 50 ms and sleeps 50 ms, so
        // idle(1000) makes about 20 passes.
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    fun printScreen() {
        val shown = current
        println("== showing: ${shown?.javaClass?.name}")
        shown?.let { texts(it).forEach { text -> println("   text: $text") } }
        // a new toast, even with the same words as the last one (the same message shown again)
        val toast = ShadowToast.getLatestToast()
        // Toasts are compared by identity, so a new toast with the same text as the last one is
        // still printed.
        if (toast != null && toast !== lastToast) println("   toast: ${ShadowToast.getTextOfLatestToast()}")
        lastToast = toast
    }

    /**
     * As tapping the app's icon while it runs: home, then the launcher intent again. The app's task
     * comes to the front as it was; a singleTask launcher Activity still there gets the intent (and
     * what is above it goes); with no Activity left, the launcher Activity starts anew.
     */
    private fun relaunch(): String? {
        // Going home stops the front-most Activity that is not stopped yet.
        stack.lastOrNull { !it.stopped }?.let {
            it.controller.pause().stop()
            it.stopped = true
        }
        val intent = launcherIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        // The !! expects launcherIntent() to resolve. launcherIntent() itself fails when the
        // manifest has no launcher Activity.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val front = stack.lastOrNull()
        val singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
        // An empty stack starts the launcher Activity anew. A live singleTask launcher goes
        // through start(), which clears what is above it and delivers onNewIntent.
        if (front == null || (singleTask && stack.any { it.activity.javaClass.name == info.name && !it.activity.isFinishing })) {
            start(intent)
        } else {
            // Otherwise the task returns as it was, with its front Activity restarted.
            front.controller.restart().resume()
            front.stopped = false
        }
        return null
    }

    /** The window roots of [activity]: its own, then its dialogs' and popups'. */
    private fun roots(activity: Activity): List<View> {
        // WindowManagerGlobal is hidden API, so its single instance and its mViews list are
        // reached by reflection. mViews holds the root view of every window in the process.
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        // Copied, so that windows added or removed while the result is used do not change it.
        val views = ReflectionHelpers.getField<List<View>>(global, "mViews").toList()
        // Walks the chain of base contexts until it reaches an Activity. A dialog's context is
        // often a wrapper around its Activity.
        fun owner(view: View): Activity? {
            var context = view.context
            while (context is ContextWrapper) {
                if (context is Activity) return context
                context = context.baseContext
            }
            return null
        }
        val decor = activity.window.decorView
        // The decor view comes first. Other windows count only while they are attached, visible
        // and owned by this Activity, so the last item is the window most recently added.
        return listOf(decor) + views.filter { it !== decor && it.isAttachedToWindow && it.visibility == View.VISIBLE && owner(it) === activity }
    }

    /** The Compose roots of the screen in front and of its dialogs and popups (also the device steps' nodes). */
    internal fun composeRootsShown(): List<RootForTest> = current?.let { activity -> roots(activity).flatMap { composeRoots(it) } }.orEmpty()

    private fun composeRoots(view: View, out: MutableList<RootForTest> = mutableListOf()): List<RootForTest> {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing below it is visited.
        if (view.visibility != View.VISIBLE) return out
        if (view is RootForTest) out += view
        if (view is ViewGroup) (0 until view.childCount).forEach { composeRoots(view.getChildAt(it), out) }
        return out
    }

    private fun views(view: View, out: MutableList<View> = mutableListOf()): List<View> {
        // Same pruning as composeRoots(). The result is every visible view, parents before
        // children.
        if (view.visibility != View.VISIBLE) return out
        out += view
        if (view is ViewGroup) (0 until view.childCount).forEach { views(view.getChildAt(it), out) }
        return out
    }


    /** How well [shown] matches [text]: 0 the same, 1 it starts with it, 2 it holds it, null not at all. */
    private fun score(shown: List<String>, text: String): Int? = shown.mapNotNull {
        // Matching ignores case. For the shown text "Log in to continue" and the query "log in"
        // the score is 1; across several strings the best (lowest) score wins.
        val t = it.trim()
        when {
            t.equals(text, true) -> 0
            t.startsWith(text, true) -> 1
            t.contains(text, true) -> 2
            else -> null
        }
    }.minOrNull()

    /**
     * A Compose node is scored on its texts, its content descriptions and its editable text.
     */
    private fun SemanticsNode.score(text: String) = score(
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text),
        text,
    )

    private fun View.score(text: String) = score(listOfNotNull((this as? TextView)?.text?.toString(), contentDescription?.toString()), text)

    /**
     * A node counts as clickable only when it has an OnClick action and no Disabled property.
     */
    private fun SemanticsNode.clickable() =
        config.getOrNull(SemanticsActions.OnClick)?.takeIf { config.getOrNull(SemanticsProperties.Disabled) == null }?.action

    /** The Compose node or View that best shows [text]: the same text first, on a dialog before the screen under it. */
    private fun find(activity: Activity, text: String): Pair<View, Any>? {
        var best: Triple<Int, View, Any>? = null
        // Windows are searched top-most first. A later window replaces the best match only with a
        // strictly lower score, so on a tie the dialog wins.
        for (root in roots(activity).reversed()) {
            // Nodes are unmerged, so every text child is a candidate. Compose nodes and Views are
            // scored together.
            val candidates = composeRoots(root).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.withDescendants() }.map { it.score(text) to it } +
                views(root).map { it.score(text) to it }
            candidates.filter { it.first != null }.minByOrNull { it.first!! }?.let { (score, match) ->
                if (best == null || score!! < best!!.first) best = Triple(score!!, root, match)
            }
        }
        // Returns the window holding the match, which tap() and touch() send events to.
        return best?.let { it.second to it.third }
    }

    /**
     * Taps the Compose node or View that shows [text] (or has it as content description); with
     * `beside:<text>`, the clickable thing on the same row nearest to it (an unlabelled checkbox).
     */
    private fun tap(text: String): String? {
        val activity = current ?: return "no Activity is showing"
        val beside = text.startsWith("beside:")
        val label = text.removePrefix("beside:")
        // The beside: prefix is removed before the search, so the label itself is what gets found.
        val (root, match) = find(activity, label) ?: return "nothing shows \"$label\""
        if (match is SemanticsNode) {
            if (beside) {
                // Bounds are in the window's coordinates, the same space as the candidates'
                // bounds.
                val b = match.boundsInWindow
                // A candidate counts if it overlaps the label vertically and does not span it
                // fully. For a label at x 100..300, a checkbox at 20..60 is 40 away.
                val near = composeRoots(root).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.withDescendants() }
                    .filter { it.clickable() != null && it.id != match.id }
                    .map { it to it.boundsInWindow }
                    .filter { (_, o) -> o.top < b.bottom && o.bottom > b.top && !(o.left <= b.left && o.right >= b.right) }
                    .minByOrNull { (_, o) -> minOf(Math.abs(o.right - b.left), Math.abs(o.left - b.right)) }
                    ?: return "nothing clickable beside \"$label\""
                near.first.clickable()!!.invoke()
                return null
            }
            // Climbs from the matched text node to the nearest ancestor with an enabled OnClick,
            // and invokes it.
            var at: SemanticsNode? = match
            while (at != null) {
                at.clickable()?.let { it(); return null }
                at = at.parent
            }
            // With nothing clickable on the way up, a real touch is sent instead, which reaches
            // pointer handlers such as those of links inside text.
            touch(root, match, label)
            return null
        }
        var at: View? = match as View
        // A View whose text holds a clickable span is touched on that span rather than clicked as
        // a whole.
        if (at is TextView && touchLink(root, at, label)) return null
        // Climbs to the first ancestor that is clickable and enabled.
        while (at != null && !(at.isClickable && at.isEnabled)) at = at.parent as? View
        if (at == null) return "\"$label\" is not clickable"
        at.performClick()
        return null
    }

    /** A real touch on [node] (where it shows [text], for a link inside a longer text), sent to its window. */
    private fun touch(root: View, node: SemanticsNode, text: String) {
        val bounds = node.boundsInWindow
        // The node's centre is used unless the text's own layout gives a better point.
        var x = bounds.center.x
        var y = bounds.center.y
        val shown = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
        val offset = shown.indexOf(text, ignoreCase = true)
        val layout = node.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action
        if (offset >= 0 && layout != null) {
            val results = mutableListOf<TextLayoutResult>()
            if (layout(results) && results.isNotEmpty()) {
                // Aims at the middle character of the match: offset 10 with "Terms" (length 5)
                // gives character 12. The box is relative to the node, hence adding the node's
                // left and top.
                val box = results[0].getBoundingBox(offset + text.length / 2)
                x = bounds.left + box.center.x
                y = bounds.top + box.center.y
            }
        }
        touchAt(root, x, y)
    }

    /** A real touch on the link (a clickable span) of [view]'s text where it shows [text]; false when it shows none there. */
    private fun touchLink(root: View, view: TextView, text: String): Boolean {
        val shown = view.text as? Spanned ?: return false
        // Matching ignores case. The first clickable span over the matched range is the one
        // touched.
        val offset = shown.toString().indexOf(text, ignoreCase = true).takeIf { it >= 0 } ?: return false
        val span = shown.getSpans(offset, offset + text.length, ClickableSpan::class.java).firstOrNull() ?: return false
        val layout = view.layout ?: return false
        // The touch goes to the middle of the whole span, not just the matched text.
        val at = (shown.getSpanStart(span) + shown.getSpanEnd(span)) / 2
        val line = layout.getLineForOffset(at)
        val window = IntArray(2).also { view.getLocationInWindow(it) }
        // Window coordinates: the view's position in the window, plus padding, minus its scroll,
        // plus the offset within the layout. The y value is the middle of the line.
        touchAt(root, window[0] + view.totalPaddingLeft - view.scrollX + layout.getPrimaryHorizontal(at),
            window[1] + view.totalPaddingTop - view.scrollY + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f)
        return true
    }

    /** A touch (down, up) at [x], [y] of [root]'s window. */
    private fun touchAt(root: View, x: Float, y: Float) {
        // Both events share one down time, as the two halves of a single gesture.
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
            // Each event gets 30 ms of looper time, so press handlers run before the release
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        }
    }

    /** Types [value] into the Compose text field or EditText with [label] as its label, hint or placeholder. */
    private fun type(label: String, value: String): String? {
        val activity = current ?: return "no Activity is showing"
        for (root in roots(activity).reversed()) {
            val all = views(root)
            // Fields are searched in order: by hint, then through a TextView whose labelFor points
            // at the field, then through an ancestor whose getHint() equals the label.
            val edit = all.filterIsInstance<EditText>().firstOrNull { it.hint?.toString().equals(label, true) }
                ?: all.filterIsInstance<TextView>().firstOrNull { it.score(label) == 0 && it.labelFor != View.NO_ID }
                    ?.let { root.findViewById<EditText>(it.labelFor) }
                ?: all.filterIsInstance<EditText>().firstOrNull { edit ->
                    generateSequence(edit.parent as? View) { it.parent as? View }.any {
                        // Most views have no getHint method, and runCatching turns that into no
                        // match.
                        runCatching { ReflectionHelpers.callInstanceMethod<CharSequence?>(it, "getHint") }.getOrNull()
                            ?.toString().equals(label, true)
                    }
                }
            if (edit != null) {
                edit.requestFocus()
                // setText replaces the whole content rather than appending.
                edit.setText(value)
                return null
            }
        }
        // With no matching EditText in any window, the label is looked up among the Compose nodes.
        val (_, match) = find(activity, label) ?: return "no field \"$label\""
        var at: SemanticsNode? = match as? SemanticsNode ?: return "no field \"$label\""
        var field: SemanticsNode? = null
        while (at != null && field == null) {
            // Searches the matched node and its descendants, then each ancestor's subtree in turn,
            // so a label placed beside its field still finds the field.
            field = at.withDescendants().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            at = at.parent
        }
        val setText = field?.config?.getOrNull(SemanticsActions.SetText)?.action ?: return "\"$label\" has no text field"
        // Focus comes first, so the field reacts as it would to a user's typing.
        field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        setText(AnnotatedString(value))
        return null
    }

    /** Scrolls the largest scrollable list or page on the screen by most of its height. */
    private fun scroll(down: Boolean): String? {
        val activity = current ?: return "no Activity is showing"
        // A positive distance scrolls the content down.
        val sign = if (down) 1 else -1
        for (root in roots(activity).reversed()) {
            val node = composeRoots(root).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.withDescendants() }
                .filter { it.config.getOrNull(SemanticsActions.ScrollBy) != null && it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                .maxByOrNull { it.size.width.toLong() * it.size.height }
            // Views count only if they can still scroll in the asked direction. Compose nodes are
            // not checked for this.
            val view = views(root).filter { it.canScrollVertically(sign) }.maxByOrNull { it.width.toLong() * it.height }
            // The larger of the two wins, and the Compose node wins a tie.
            if (node != null && (view == null || node.size.width.toLong() * node.size.height >= view.width.toLong() * view.height)) {
                // Scrolls by 80% of the height: a list 2000 px tall moves 1600 px.
                node.config[SemanticsActions.ScrollBy].action?.invoke(0f, sign * node.size.height * 0.8f)
                return null
            }
            if (view != null) {
                view.scrollBy(0, (sign * view.height * 0.8f).toInt())
                return null
            }
        }
        // Reached only when no window has anything that scrolls.
        return "nothing scrolls ${if (down) "down" else "up"}"
    }

    // endregion

    /** The texts on [activity]'s screen, its dialogs' after: TextViews, and Compose texts and text fields. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun semantics(node: SemanticsNode) {
            // Unmerged nodes, so every text child is listed separately.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach { semantics(it) }
        }
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            // Blank TextViews are skipped here. Compose texts are filtered below, after trimming.
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            // A Compose root is both a View and the start of a semantics tree. Its Views are still
            // walked after its texts.
            if (view is RootForTest) semantics(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        roots(activity).forEach { walk(it) }
        // Trimmed texts that are left empty are dropped.
        return out.map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Draws [activity]'s window, and its dialogs' and popups' windows where they are, into a PNG file. */
    fun screenshot(activity: Activity, file: File): File {
        val bitmap = frame(activity)
        // Creates missing folders. The PNG quality of 100 has no effect, since PNG is lossless.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** A frame of the display: [activity]'s window, and its dialogs' and popups' windows where they are. */
    private fun frame(activity: Activity): Bitmap {
        val view = activity.window.decorView
        // A decor view that has not been laid out yet falls back to 1080 by 1920.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The white fill leaves any area no window covers white.
        canvas.drawColor(Color.WHITE)
        roots(activity).forEach { root ->
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** Ends every Activity still alive. */
    fun close() {
        // Activities end front first. Each is ended inside runCatching, so one failure does not
        // stop the rest.
        stack.reversed().filter { !it.activity.isDestroyed }.forEach {
            runCatching { it.controller.pause().stop().destroy() }
        }
    }

    /**
     * Private to the class. BROWSER is used both to install the package and in the sign-in
     * service's browser matcher.
     */
    private companion object {
        /** The package name of the device's browser. */
        const val BROWSER = "org.standin.browser"
    }
}
