/*
 * Holds four tracking name strings, an optional mirror name, extra string properties and three
 * optional lambdas computed on demand; every field is mutable.
 */
package com.cyrorio.liketoknowit.appeventtracking

class TrackingInfo(
    var trackNavigationName: String,

    var viewTrackingName: String,

    var incrementPropertyName: String,

    var logNavigationEventName: String,

    var extraEventInfo: Map<String, String> = emptyMap(),

    var mirrorTrackNavigationName: String? = null,

    var payloadProvider: (() -> Any)? = null,

    var promotionIdProvider: (() -> String)? = null,

    var positionProvider: (() -> Int)? = null
)
