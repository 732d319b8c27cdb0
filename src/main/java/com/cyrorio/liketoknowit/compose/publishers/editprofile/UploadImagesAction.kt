/*
 * A suspend callback that does nothing but call the wrapped onDone.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

class UploadImagesAction(
    private val onDone: SuspendFn0
) : SuspendFn0 {
    override suspend fun invoke() {
        onDone()
    }
}
