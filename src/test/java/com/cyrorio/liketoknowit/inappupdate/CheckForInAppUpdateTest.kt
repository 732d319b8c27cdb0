/*
 * Checks in Robolectric how CheckForInAppUpdate reacts to an update that Play's
 * FakeAppUpdateManager offers, and how timeToNotify spaces flexible-update reminders. Koin hands
 * the fake to the code under test, and the test later reads the same fake to see whether the
 * immediate flow started. The Compose dialog has no view IDs to look up. So roots, texts,
 * clickableWithText and collectTexts walk the latest dialog's view tree down to its semantics
 * nodes, and the first test polls that walk until the button appears. tearDown stops Koin so that
 * the modules loaded in one test never reach the next.
 */
package com.cyrorio.liketoknowit.inappupdate

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import models.InAppUpdateInfo
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * In-app update: when Play offers an update and the update config asks for an immediate
 * one from this build, the app asks for it and "Update LTK" starts Play's immediate update flow.
 */
@RunWith(RobolectricTestRunner::class)
class CheckForInAppUpdateTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anImmediateUpdateIsAskedForAndStartedOnUpdate() {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // a screen of the app, with its content set (as HomeActivity sets it)
        home.setContentView(FrameLayout(home))
        // Play's side: its own test double of the update manager, offering a newer version
        val play = FakeAppUpdateManager(home).apply { setUpdateAvailable(99_999, AppUpdateType.IMMEDIATE) }
        // A single binding makes every AppUpdateManager lookup return this one fake instance,
        // which is why isImmediateFlowVisible can be read from `play` afterwards.
        loadKoinModules(module { single<AppUpdateManager> { play } })
        val check = CheckForInAppUpdate(home)
        check.setInAppUpdateInfo(listOf(InAppUpdateInfo(type = CheckForInAppUpdate.IMMEDIATE, updateFromBuildVersion = "6.13.0.100")))

        check.check()
        val update = home.getString(R.string.update_ltk)
        var button: SemanticsNode? = null
        // The dialog appears only after asynchronous work, so this loop polls. Each round runs the
        // main looper's pending messages, sleeps 20 ms to let other threads progress, and searches
        // the dialog again. After ten seconds it gives up with `button` still null.
        val deadline = System.currentTimeMillis() + 10_000
        while (button == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            button = ShadowDialog.getLatestDialog()?.window?.decorView?.let { clickableWithText(it, update) }
        }
        // The texts are collected before the button is used, so a missing or different dialog
        // fails at the assertion, whose message lists every text the dialog did show.
        val texts = mutableListOf<String>()
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { collectTexts(it, texts) }
        assertTrue("dialog texts: $texts", texts.contains(home.getString(R.string.required_update_available)))

        // Runs the button's OnClick semantics action directly instead of sending a touch. The idle
        // that follows runs whatever the click posted to the main looper.
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(play.isImmediateFlowVisible)
    }

    @Test
    fun aFlexibleUpdateReminderComesBackEveryFourDaysNotOnEachLaunchOfTheSameDay() {
        val check = CheckForInAppUpdate(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val now = System.currentTimeMillis()

        // Last notified one hour ago, well inside the same day, so no reminder is due.
        AppConfig.flexibleUpdateLastNotifiedOnDate = now - 60 * 60 * 1000L
        assertFalse(check.timeToNotify(1, 30, now))

        // Four whole days before `now`, counted with the class's own day length, so the reminder
        // is due again.
        AppConfig.flexibleUpdateLastNotifiedOnDate = now - 4 * CheckForInAppUpdate.ONE_DAY_IN_MILLIS
        assertTrue(check.timeToNotify(5, 30, now))
    }

    /**
     * Depth-first over the view tree. Every Compose host (RootForTest) contributes its unmerged
     * root semantics node. Unmerged keeps a button's text as its own child node instead of folding
     * it into the button.
     */
    private fun roots(view: View): List<SemanticsNode> =
        (if (view is RootForTest) listOf(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * Each node's own Text values, then those of all its descendants in pre-order.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    /**
     * Takes the first node in pre-order whose own text equals `text` ignoring case. It then climbs
     * parents to the nearest node carrying OnClick, because the text usually sits on a child of
     * the clickable button. The result is null if no ancestor is clickable.
     */
    private fun clickableWithText(view: View, text: String): SemanticsNode? {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.equals(text, ignoreCase = true) } }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        var node = roots(view).firstNotNullOfOrNull { find(it) }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        return node
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        roots(view).forEach { out += it.texts() }
    }
}
