package com.cyrorio.liketoknowit.hashtags.delegates

/** The screen behind a hashtag's LTK list that can filter it (for now: by followed creators). */
interface HashtagFilterDelegate {
    /** Whether the list shows the filter row. */
    val showFilterToggle: Boolean

    /** Loads the list again under the filter's current state. */
    fun filterHashtag()
}
