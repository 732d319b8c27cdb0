package com.cyrorio.liketoknowit.publishers.blockprofile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Block a creator, in the app as RsApplication starts it: confirming "Block" in the block
 * dialog blocks the creator, whose items are then left out of the lists the app filters; the block
 * is kept in the user's record of the Realtime Database (read back after the device's copy is
 * gone), and unblocking all brings the creator back. The blocker is a singleton, so the test
 * starts from an empty block list whatever ran before it.
 */
@RunWith(RobolectricTestRunner::class)
class BlockCreatorTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        freshUiDispatcher()
        ProfileBlocker.clearPrefs()
        User.currentUser?.updateUserId("1001")
        // the Realtime Database of a Firebase app (the app's own comes from its secrets, not here)
        FirebaseStartup.firebaseApp = FirebaseApp.getApps(context).firstOrNull { it.name == "blocks" }
            ?: FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("blocks")
                    .setApiKey("local").setDatabaseUrl("https://blocks.local").build(),
                "blocks",
            )
        val cm = context.getSystemService(ConnectivityManager::class.java)
        cm.activeNetwork?.let { network ->
            shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        }
    }

    @After
    fun tearDown() {
        ProfileBlocker.clearPrefs()
        FirebaseStartup.firebaseApp = null
        stopKoin()
    }

    @Test
    fun blockedCreatorIsFilteredOutUntilUnblocked() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        val creator = Publisher(ProfileLegacy(id = "2002", displayName = "milohome"))
        assertFalse(ProfileBlocker.isBlocked("2002"))

        BlockAndReportDialog.showBlockDialog(activity, creator, null)
        val block = activity.getString(R.string.block)
        var button: SemanticsNode? = null
        waitFor { button = clickable(activity, block); button != null }
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()

        assertTrue(ProfileBlocker.isBlocked("2002"))
        assertArrayEquals(arrayOf("2001"), ProfileIds(arrayOf("2001", "2002")).filterBlocked().ids)

        // the device's copy is gone (a reinstall): the blocks come back from the database
        ProfileBlocker.clearPrefs()
        var read = false
        FirebaseUserBlock.initialize(context) { read = true }
        waitFor { read }
        assertTrue(ProfileBlocker.isBlocked("2002"))

        ProfileBlocker.unblockAll()
        assertArrayEquals(arrayOf("2001", "2002"), ProfileIds(arrayOf("2001", "2002")).filterBlocked().ids)
    }

    /** Offline, a start that reads the blocks again keeps the ones on the device. */
    @Test
    fun anOfflineStartKeepsTheBlocks() {
        ProfileBlocker.apiBlocks = "2002"
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())

        var read = false
        FirebaseUserBlock.initialize(context) { read = true }
        waitFor { read }

        assertTrue(ProfileBlocker.isBlocked("2002"))
    }

    /**
     * The dialog shows from a coroutine on Compose's main dispatcher (one per JVM). Robolectric empties
     * the main looper after each test, and with it a dispatch that dispatcher had posted: it then
     * waits for that dispatch for ever and runs nothing more. It starts as on a fresh looper: the
     * work left by earlier tests is dropped (as their looper's messages were) and it posts anew.
     */
    private fun freshUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        synchronized(field("lock").get(dispatcher)) {
            (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /** The clickable node showing [text] in the activity's window or a dialog's. */
    private fun clickable(activity: FragmentActivity, text: String): SemanticsNode? {
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }
        return windows.flatMap { roots(it) }.firstNotNullOfOrNull { find(it, text) }
    }

    private fun roots(view: View): List<SemanticsNode> =
        (if (view is RootForTest) listOf(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    private fun find(node: SemanticsNode, text: String): SemanticsNode? =
        node.children.firstNotNullOfOrNull { find(it, text) }
            ?: node.takeIf { SemanticsActions.OnClick in it.config && text in it.texts() }
}
