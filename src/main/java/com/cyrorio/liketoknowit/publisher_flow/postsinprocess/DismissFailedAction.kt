/*
 * Binds one failed upload to viewModel.dismissFailed as a no-argument callback.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

private class DismissFailedAction(
    private val viewModel: PostsInProcessViewModel,
    private val item: FailedUpload
): () -> Unit {
    override fun invoke() {
        viewModel.dismissFailed(item)
    }
}
