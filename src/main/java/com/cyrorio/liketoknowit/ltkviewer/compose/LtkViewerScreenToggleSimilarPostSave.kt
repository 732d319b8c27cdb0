/*
 * Wraps the view model's similar-post save toggle as a plain function, passing each post straight
 * through.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class LtkViewerScreenToggleSimilarPostSave(
    private val vm: LtkViewerScreenVM,
) : (LtkWithPublisher) -> Unit {
    override fun invoke(post: LtkWithPublisher) {
        vm.toggleSimilarPostSave(post)
    }
}
