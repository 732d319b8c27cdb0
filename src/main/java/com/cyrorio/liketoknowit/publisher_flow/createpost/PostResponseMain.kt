/*
 * Carries one post response: the post plus lists of comments, commenters, profiles, media, cover
 * photos and product entries, each under a snake_case JSON key that Gson reads through
 * @SerializedName; kotlinx serialization ignores that annotation and uses the property names
 * instead.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

import models.Post

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; under Gson a
 * missing key then keeps its empty list or new object, while an explicit JSON null still sets the
 * field to null.
 */
@Serializable
data class PostResponseMain(
    @SerializedName("comment_counts")
    var commentCounts: List<CommentCount>? = listOf(),
    @SerializedName("comment_limits")
    var commentLimits: CommentLimits? = CommentLimits(),
    @SerializedName("commenters")
    var commenters: List<Commenter>? = listOf(),
    @SerializedName("comments")
    var comments: List<Comment>? = listOf(),
    @SerializedName("cover_photos")
    var coverPhotos: List<CoverPhoto>? = listOf(),
    @SerializedName("media_objects")
    var mediaObjects: List<ResponseMediaObject>? = listOf(),
    @SerializedName("post")
    var post: Post? = Post(),
    @SerializedName("post_products")
    var postProducts: List<PostProductMain>? = listOf(),
    @SerializedName("product_details")
    var productDetails: List<ProductDetailMain>? = listOf(),
    @SerializedName("product_references")
    var productReferences: List<ProductReference>? = listOf(),
    @SerializedName("profiles")
    var profiles: List<ResponseProfile>? = listOf(),
    @SerializedName("top_comments")
    var topComments: List<TopComment>? = listOf()
) : java.io.Serializable
