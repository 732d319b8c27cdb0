/*
 * Extends Modifier with UiTracking, which combines a test tag, accessibility semantics and
 * FullStory capture hints into one composed modifier. The inspector block only reports the
 * arguments to debug tooling. The factory builds the actual chain in a fixed order: test tag,
 * semantics, optional class, mask or unmask, then data attributes. It ends with a fold over
 * trackingAttrs, and the result of that fold is the returned modifier.
 */
package com.cyrorio.liketoknowit.compose.tracking

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

import com.fullstory.compose.fsAddClass
import com.fullstory.compose.fsAttribute
import com.fullstory.compose.fsMask
import com.fullstory.compose.fsUnmask

const val UI_TESTABLE_BUTTON_PREFIX = "btn_"
const val UI_TESTABLE_LABEL_PREFIX = "lbl_"

/**
 * contentDescription and trackingName default to testTag, so a call with only testTag sets all
 * three; passing null for trackingName skips the data-id attribute.
 */
fun Modifier.UiTracking(
    testTag: String,
    contentDescription: String = testTag,
    trackingName: String? = testTag,
    trackingClass: String? = null,
    trackingComponent: String? = null,
    trackingSection: String? = null,
    trackingPosition: Int? = null,
    trackingAttrs: Map<String, String> = mapOf(),
    trackingMaskClass: Boolean = false
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "UiTracking"
        properties["testtag"] = testTag
        // trackingId always mirrors testTag, since there is no separate id parameter.
        properties["trackingId"] = testTag
        trackingName?.let {
            properties["trackingName"] = it
        }
        trackingClass?.let {
            properties["trackingClass"] = it
        }
        trackingComponent?.let {
            properties["trackingComponent"] = it
        }
        trackingSection?.let {
            properties["trackingSection"] = it
        }
        trackingPosition?.let {
            properties["dataPosition"] = it
        }
        if (trackingAttrs.isNotEmpty()) {
            properties["fsAttrs"] = trackingAttrs
        }
    },
    factory = {
        val semanticsProperties: SemanticsPropertyReceiver.() -> Unit = remember(contentDescription) {
            {
                // Exposes test tags as resource ids, so UI automation outside Compose can find
                // this node by its tag.
                testTagsAsResourceId = true
                this.contentDescription = contentDescription
            }
        }
        var tracker = this.testTag(testTag)
            .semantics(mergeDescendants = false, properties = semanticsProperties)
        trackingClass?.let {
            tracker = tracker.fsAddClass(trackingClass)
        }
        tracker = if (trackingMaskClass) {
            tracker.fsMask()
        } else {
            tracker.fsUnmask()
        }
        trackingName?.let {
            tracker = tracker.fsAttribute(key = "data-id", value = trackingName)
        }
        trackingComponent?.let {
            tracker = tracker.fsAttribute(key = "data-component", value = trackingComponent)
        }
        trackingSection?.let {
            tracker = tracker.fsAttribute(key = "data-section", value = trackingSection)
        }
        trackingPosition?.let {
            // The position is stored as text, so a trackingPosition of 3 becomes data-position
            // "3".
            tracker = tracker.fsAttribute(key = "data-position", value = trackingPosition.toString())
        }
        trackingAttrs.entries.fold(initial = tracker) { modifier, entry ->
            modifier.fsAttribute(
                key = entry.key,
                value = entry.value
            )
        }
    }
)
