/*
 * Carries a selected Collection with its source and root referrer, and an optional
 * creatorDisplayName that defaults to null.
 */
package com.cyrorio.liketoknowit.compose.collections.events

import com.cyrorio.liketoknowit.collections.api.responses.Collection

class CollectionSelectedEvent(var collection: Collection, var source: String, var rootReferrer: String, var creatorDisplayName: String? = null)
