/*
 * Three device steps act outside the app's own code. animations writes the three global animation
 * scales through the application's content resolver. requests prints matching lines from
 * server.StandIn.log. sideways and enter walk the unmerged semantics trees of the Compose roots
 * the launcher shows, find a node and run one of its semantics actions. Those two return false
 * when no target is found, so the caller can report that the step did nothing.
 */
package com.cyrorio.liketoknowit.start

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider

/** Device steps for browsing: the animation settings, and the proxy's request log. */
object BrowseDeviceSteps {
    /**
     * `device:animations:off` (or `on`): the Developer options' animator, transition and window
     * scales. With the animator scale at 0 Compose parks its endless animations (loaders, skeleton
     * shimmers), as on a phone with animations off; otherwise Robolectric's main looper runs their
     * frames without end while a loader shows.
     */
    fun animations(arg: String): Boolean {
        // Any argument other than off or on returns false before a setting is written.
        val scale = when (arg) { "off" -> 0f; "on" -> 1f; else -> return false }
        val resolver = ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
        // All three scales get the same value, though the Compose note above relies on the
        // animator scale alone.
        for (name in listOf(Settings.Global.ANIMATOR_DURATION_SCALE, Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.WINDOW_ANIMATION_SCALE)) {
            Settings.Global.putFloat(resolver, name, scale)
        }
        return true
    }

    /** `device:requests:<part of a path>`: the requests the device's proxy (the stand-in) passed on so far whose path holds it. */
    fun requests(arg: String): Boolean {
        // Matching is a plain substring test on each logged entry, so an empty argument prints the
        // whole log. The step never fails.
        server.StandIn.log.filter { it.contains(arg) }.forEach { println("   request: $it") }
        return true
    }

    /**
     * `device:sideways:<text>` (or `<text>|left`): a swipe on the list that scrolls sideways and shows the text (a row of
     * chips, a carousel): it scrolls by most of its width to the right (or left), as a finger's swipe does.
     */
    fun sideways(launcher: AppLauncher, arg: String): Boolean {
        val text = arg.substringBefore('|')
        // Without a bar the direction is right: "Denim" gives sign 1, "Denim|left" gives -1, and
        // any other suffix also gives 1.
        val sign = if (arg.substringAfter('|', "") == "left") -1 else 1
        // A node matches when one of its text entries or content descriptions contains the text as
        // a substring.
        fun SemanticsNode.shows() = config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it }
        // Climbs from the matching node to the nearest node, itself included, that has a
        // horizontal scroll range and a ScrollBy action. It gives null past the root.
        fun SemanticsNode.sideways(): SemanticsNode? = takeIf {
            config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null && SemanticsActions.ScrollBy in config
        } ?: parent?.sideways()
        // The trees are unmerged, so texts inside merged buttons are still seen. The first
        // matching node that has a sideways ancestor wins.
        val list = launcher.composeRootsShown().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.withDescendants() }
            .filter { it.shows() }.firstNotNullOfOrNull { it.sideways() } ?: return false
        // The offset is 80% of the list's own width: a 1000 px wide row with |left scrolls by -800
        // px. The step is false when the action is missing or reports no scroll.
        return list.config[SemanticsActions.ScrollBy].action?.invoke(sign * list.size.width * 0.8f, 0f) == true
    }

    /**
     * `device:enter:`: the keyboard's action key (Search, Done, Go) on the focused text field (or the screen's only one), as
     * the soft keyboard sends it: the field's IME action runs.
     */
    fun enter(launcher: AppLauncher): Boolean {
        // With no showing Activity or window there is nothing to type into.
        val decor = launcher.current?.window?.decorView ?: return false
        val fields = launcher.composeRootsShown().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.withDescendants() }
            .filter { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
        // A focused field wins. With none focused, a field is picked only when the screen holds
        // exactly one IME field, so two unfocused fields give null.
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.singleOrNull()
        // True whenever the field has an action, whatever that action returns.
        if (field != null) return field.config[SemanticsActions.OnImeAction].action?.invoke() != null
        // When no Compose field qualifies, the step falls back to a focused classic EditText.
        val edit = decor.findFocus() as? android.widget.EditText ?: return false
        // Only the action bits of imeOptions choose the key, so a field set to Search sends Search
        // even with flags set. With no action bits it sends Done.
        edit.onEditorAction((edit.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION).takeIf { it != 0 } ?: android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        return true
    }
}
