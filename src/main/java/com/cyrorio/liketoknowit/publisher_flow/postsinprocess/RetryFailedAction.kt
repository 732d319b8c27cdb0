/*
 * Binds one failed upload to viewModel.retryFailed as a no-argument callback; its retryable flag
 * is not checked here.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

private class RetryFailedAction(
    private val viewModel: PostsInProcessViewModel,
    private val item: FailedUpload
): () -> Unit {
    override fun invoke() {
        viewModel.retryFailed(item)
    }
}
