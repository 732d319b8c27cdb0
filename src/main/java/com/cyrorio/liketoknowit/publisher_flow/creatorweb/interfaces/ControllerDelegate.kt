/*
 * Three nullable, reassignable slots, one per event kind, so an implementer keeps the latest of
 * each; null means none is held.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.interfaces

import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ChooserResultsEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.CoverChosenEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent

/**
 * Holds the media the creator picked, trimmed and chose a cover for in the web posting flow.
 */
interface ControllerDelegate {
    var trimmedVideoEvent: TrimmedVideoEvent?
    var coverChosenEvent: CoverChosenEvent?
    var chooserResultsEvent: ChooserResultsEvent?
}
