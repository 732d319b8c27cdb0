/*
 * Wraps the chooser's result Intent and code, so subscribers read the picked media without
 * unpacking the Intent.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri

/**
 * Result of the media chooser: the result code, the picked media ([uri], or several in
 * [clipData]).
 */
class ChooserResultsEvent(
    val data: Intent?,
    val code: Int = Activity.RESULT_OK
) {
    /**
     * Read once at construction and reassignable, unlike clipData, which reads the Intent on every
     * access.
     */
    var uri: Uri? = data?.data

    val clipData: ClipData?
        get() = data?.clipData
}
