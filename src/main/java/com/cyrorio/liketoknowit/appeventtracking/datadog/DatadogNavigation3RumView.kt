/*
 * Builds the view key from the screen name and the backstack entry id.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

/**
 * The Datadog RUM view of a Navigation 3 destination: the id is unique per backstack entry, so the
 * same screen opened twice gives two views, and the name is the screen's name.
 */
data class DatadogNavigation3RumView(val id: String, val name: String) {
    companion object {
        /**
         * The name "Feed" and entry id "3" give the id "Feed#3" and the name "Feed".
         */
        fun from(internalId: String, name: String): DatadogNavigation3RumView =
            DatadogNavigation3RumView(id = "$name#$internalId", name = name)
    }
}
