// Stand-in for the Snowplow Android tracker v6 event classes (analytics service, not available
// here). Each event only holds its values and its context entities.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * Unlike Snowplow's events, these build no payload and carry no timestamps; each subclass only
 * stores its constructor values and properties.
 */
abstract class AbstractEvent {
    val entities: MutableList<SelfDescribingJson> = mutableListOf()
}

class SelfDescribing(val eventData: SelfDescribingJson) : AbstractEvent() {
    constructor(schema: String, data: Map<String, Any?>) : this(SelfDescribingJson(schema, data))
}

class Structured(val category: String, val action: String) : AbstractEvent() {
    var label: String? = null
    var property: String? = null
    var value: Double? = null
}

class ScreenView(val name: String) : AbstractEvent() {
    var type: String? = null
    var previousName: String? = null
}

class DeepLinkReceived(val url: String) : AbstractEvent() {
    private var referrerUrl: String? = null

    fun setReferrer(referrer: String?): DeepLinkReceived = apply { referrerUrl = referrer }
}

class ListItemView(val index: Int, val itemsCount: Int?) : AbstractEvent()

class ScrollChanged(
    val yOffset: Int?,
    val xOffset: Int?,
    val viewWidth: Int?,
    val contentWidth: Int?,
    val contentHeight: Int?,
    val viewHeight: Int?,
) : AbstractEvent()
