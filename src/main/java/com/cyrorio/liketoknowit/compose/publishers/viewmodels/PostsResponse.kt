/*
 * Gson model of one page of publisher content, holding posts, activities, media, profiles,
 * products and comment data as separate lists beside a single commentLimits and meta object. All
 * constructor parameters have defaults, so Kotlin also emits a no-argument constructor; Gson can
 * then start from empty lists and keep them for absent keys, while an explicit JSON null still
 * sets a field to null. The appendInPlace extension grows one instance with later pages, and it
 * skips any list that is null on the receiver.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.api.model.ActivityDelta
import com.cyrorio.liketoknowit.publisher_flow.createpost.CommentCount
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publisher_flow.createpost.PostProductMain
import com.cyrorio.liketoknowit.publisher_flow.createpost.ProductReference
import com.cyrorio.liketoknowit.publisher_flow.createpost.ResponseMediaObject
import com.cyrorio.liketoknowit.publisher_flow.createpost.Thumbnail
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import models.CommentLimits
import models.ProductDetails
import models.TopComment

/**
 * Every field is a var and every list is a mutable ArrayList so a response can be changed in
 * place. The generated equals and hashCode include list contents, so appending changes an
 * instance's hash.
 */
data class PostsResponse(
    @SerializedName("activities")
    var activities: ArrayList<ActivityDelta>? = ArrayList(),
    @SerializedName("posts")
    var posts: ArrayList<Post>? = ArrayList(),
    @SerializedName("cover_photos")
    var coverPhotos: ArrayList<Thumbnail>? = ArrayList(),
    @SerializedName("media_objects")
    var mediaObjects: ArrayList<ResponseMediaObject>? = ArrayList(),
    @SerializedName("profiles")
    var profiles: ArrayList<ProfileLegacy>? = ArrayList(),
    @SerializedName("products")
    var products: ArrayList<Product>? = ArrayList(),
    @SerializedName("product_details")
    var productDetails: ArrayList<ProductDetails>? = ArrayList(),
    @SerializedName("product_references")
    var productReferences: ArrayList<ProductReference>? = ArrayList(),
    @SerializedName("post_products")
    var postProducts: ArrayList<PostProductMain>? = ArrayList(),
    @SerializedName("comment_counts")
    var commentCounts: ArrayList<CommentCount>? = ArrayList(),
    @SerializedName("comment_limits")
    var commentLimits: CommentLimits? = CommentLimits(),
    @SerializedName("top_comments")
    var topComments: ArrayList<TopComment>? = ArrayList(),
    @SerializedName("meta")
    var meta: Meta? = Meta()
)
