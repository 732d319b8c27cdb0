/*
 * Keeps a brand profile's post feed in Compose snapshot lists, so UI reading them updates on
 * change. Both cp overloads refill those lists in place, from another instance or from a
 * BrandPosts response. Each overload clears all five lists, then copies pagination, the posts and
 * the V3 lists and meta, so holders of this object keep the same list instances.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

import models.MediaObject
import models.Meta
import models.PostV3
import models.ProductV3
import models.Profile
import models.brands.response.posts.BrandPosts
import models.brands.response.posts.Pagination
import models.brands.response.posts.Post

@Serializable
data class BrandProfileDataVM(
    var pagination: Pagination? = null,
    @Contextual val posts: SnapshotStateList<Post> = mutableStateListOf(),
    @Contextual var postsV3Posts: SnapshotStateList<PostV3> = mutableStateListOf(),
    @Contextual var postsV3Products: SnapshotStateList<ProductV3> = mutableStateListOf(),
    @Contextual var postsV3Profiles: SnapshotStateList<Profile> = mutableStateListOf(),
    @Contextual var postsV3MediaObjects: SnapshotStateList<MediaObject> = mutableStateListOf(),
    var postsV3Meta: Meta? = null
) {
    fun cp(from: BrandProfileDataVM) {
        // Clearing first makes cp a replace rather than an append; repeated calls would otherwise
        // duplicate posts.
        posts.clear()
        postsV3Posts.clear()
        postsV3Products.clear()
        postsV3Profiles.clear()
        postsV3MediaObjects.clear()

        pagination = from.pagination
        posts.addAll(from.posts)

        postsV3Posts.addAll(from.postsV3Posts)
        postsV3Products.addAll(from.postsV3Products)
        postsV3Profiles.addAll(from.postsV3Profiles)
        postsV3MediaObjects.addAll(from.postsV3MediaObjects)
        postsV3Meta = from.postsV3Meta
    }

    fun cp(from: BrandPosts) {
        posts.clear()
        postsV3Posts.clear()
        postsV3Products.clear()
        postsV3Profiles.clear()
        postsV3MediaObjects.clear()

        pagination = from.pagination
        posts.addAll(from.posts)
        // A null V3 section in the response becomes an empty list here instead of failing addAll.
        postsV3Posts.addAll(from.postsV3.posts ?: emptyList())
        postsV3Products.addAll(from.postsV3.products ?: emptyList())
        postsV3Profiles.addAll(from.postsV3.profiles ?: emptyList())
        postsV3MediaObjects.addAll(from.postsV3.mediaObjects ?: emptyList())
        postsV3Meta = from.postsV3.meta
    }
}
