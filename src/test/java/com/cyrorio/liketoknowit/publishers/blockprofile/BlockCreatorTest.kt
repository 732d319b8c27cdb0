package com.cyrorio.liketoknowit.publishers.blockprofile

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
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 40 (block a creator): confirming "Block" in the block dialog of a post's menu blocks the
 * creator, and the creator's content is then left out of what the app shows.
 */
@RunWith(RobolectricTestRunner::class)
class BlockCreatorTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun confirmingTheBlockDialogBlocksTheCreator() {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // a screen of the app, with its content set (as HomeActivity sets it)
        home.setContentView(FrameLayout(home))
        val creator = Publisher(ProfileLegacy().apply { id = "creator-9"; displayName = "Ana" })
        assertFalse(ProfileBlocker.isBlocked("creator-9"))

        BlockAndReportDialog.showBlockDialog(home, creator, null)
        val block = home.getString(R.string.block)
        var button: SemanticsNode? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (button == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            button = ShadowDialog.getLatestDialog()?.window?.decorView?.let { clickableWithText(it, block) }
        }
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ProfileBlocker.isBlocked("creator-9"))
        assertArrayEquals(arrayOf("creator-3"), ProfileIds(arrayOf("creator-3", "creator-9")).filterBlocked().ids)
    }

    private fun roots(view: View): List<SemanticsNode> =
        (if (view is RootForTest) listOf(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    private fun clickableWithText(view: View, text: String): SemanticsNode? {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull { find(it) }
                ?: node.takeIf { SemanticsActions.OnClick in it.config && text in it.texts() }
        return roots(view).firstNotNullOfOrNull { find(it) }
    }
}
