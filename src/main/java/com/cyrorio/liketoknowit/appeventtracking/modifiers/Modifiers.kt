/*
 * Attaches analytics logging to Compose elements through Modifier extensions chained onto the
 * receiver with then. The click variants log through Eventing.logEvent before calling the caller's
 * handler when sendEvent is true, and the indexed one first adds the list position to the
 * properties. analyticsEvent logs from the draw pass instead of on a tap.
 */
package com.cyrorio.liketoknowit.appeventtracking.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import org.json.JSONObject

/**
 * This is used for non-LazyList items
 * If you are placing this on a LazyList, use the Indexed modifier
 *
 */
@Composable
fun Modifier.analyticsClick(
    clickEventName: String,
    eventProperties: JSONObject = JSONObject(),
    sendEvent: Boolean = true,
    clickable: () -> Unit,
): Modifier = then(Modifier.clickable(onClick = remember(sendEvent, clickEventName, eventProperties, clickable) {
    {
        if (sendEvent) {
            Eventing.logEvent(clickEventName, eventProperties)
        }
        clickable.invoke()
    }
}))

fun Modifier.analyticsEvent(
    clickEventName: String,
    eventProperties: JSONObject = JSONObject(),
    sendEvent: Boolean = true,
): Modifier = then(Modifier.drawWithContent {
    drawContent()
    // Runs on every draw pass, so the event is logged each time the element redraws, not once.
    if (sendEvent) {
        Eventing.logEvent(clickEventName, eventProperties)
    }
})

/**
 * This is for placing analytics on LazyListItems
 */
fun Modifier.analyticsIndexedClick(
    index: Int,
    clickEventName: String,
    eventProperties: JSONObject = JSONObject(),
    sendEvent: Boolean = true,
    clickable: () -> Unit,
): Modifier = then(Modifier.clickable {
    if (sendEvent) {
        // The index is written into the caller's own properties object, replacing any earlier
        // index key.
        eventProperties.put("index", index)
        Eventing.logEvent(clickEventName, eventProperties)
    }
    clickable.invoke()
})
