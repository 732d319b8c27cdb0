/*
 * Callbacks in the order the trimmer drives them: onTrimStarted before work begins, then getResult
 * and getTrimmedVideo with the output on success, or onError on failure; cancelAction comes from
 * cancel.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces

import android.net.Uri
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent

/**
 * Told how a trim goes: started, its result file, cancelled or failed.
 */
interface OnTrimVideoListener {
    fun onTrimStarted()
    fun getResult(uri: Uri?)
    fun cancelAction()
    fun onError(message: String?)
    fun getTrimmedVideo(uri: Uri?, runWhenDone: ((event: TrimmedVideoEvent) -> Unit)?)
}
