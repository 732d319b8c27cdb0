/*
 * Holds a CreatorShopVM and acts as a plain function value; each call hands the list of liked-post
 * strings straight to the VM.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** `(List<String>) -> Unit` callback: forwards to vm.onHydrationLikedPostsResolved(). */
internal class LikedPostsResolvedCallback(
    private val vm: CreatorShopVM,
) : (List<String>) -> Unit {
    override fun invoke(likedPosts: List<String>) = vm.onHydrationLikedPostsResolved(likedPosts)
}
