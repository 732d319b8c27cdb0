/*
 * Holds a paged feed of posts (ltks, profiles, products, media objects and a paging cursor in
 * meta) and converts V3 responses into this older shape. The companion functions map each V3 list
 * separately, and fromV3PostsResponse combines them into a fresh instance. Posts and products need
 * the response's media objects to resolve their image and video fields. cp replaces the current
 * contents with copies of another page, while add appends another page to this one; both always
 * reset meta to the other page's next cursor.
 */
package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions.addList
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import common.extensions.KotlinExtensions.nullIfBlank

import java.io.Serializable

import models.PostV3
import models.PostsV3Response
import models.ProductV3
import models.TypeProperties

data class PostsV2(

        @SerializedName("ltks")
        var ltks: MutableList<Ltk>? = mutableListOf(),

        @SerializedName("profiles")
        var profiles: MutableList<ProfileLegacy>? = mutableListOf(),

        @SerializedName("meta")
        var meta: Meta? = Meta(),

        @SerializedName("products")
        var products: MutableList<Product>? = mutableListOf(),

        @SerializedName("media_objects")
        var mediaObjects: MutableList<MediaObject>? = mutableListOf()

) : Serializable {
    val likes: List<Like> = mutableListOf()

    /**
     * Each list is shallow-copied with toMutableList, so later edits to from's lists do not reach
     * this object. A null from sets every list to null and meta to Meta(null).
     */
    fun cp(from: PostsV2?) {
        this.ltks = from?.ltks?.toMutableList()
        this.profiles = from?.profiles?.toMutableList()
        this.meta = Meta(from?.meta?.next)
        this.products = from?.products?.toMutableList()
        this.mediaObjects = from?.mediaObjects?.toMutableList()
    }

    /**
     * When one of this object's lists is null, the safe call yields null and that field takes
     * from's list by reference, not a copy. The cursor always comes from the newest page, even
     * when from is null.
     */
    fun add(from: PostsV2?) {
        if (this.ltks?.addList(from?.ltks) == null)
            this.ltks = from?.ltks
        if (this.profiles?.addList(from?.profiles) == null)
            this.profiles = from?.profiles
        this.meta = Meta(from?.meta?.next)
        if (this.products?.addList(from?.products) == null)
            this.products = from?.products
        if (this.mediaObjects?.addList(from?.mediaObjects) == null)
            this.mediaObjects = from?.mediaObjects
    }

    /**
     * Uses nothing from the receiver and returns a new instance. Profiles are appended to the
     * default empty list. meta.next stays at Meta()'s default when the response has no meta.
     */
    fun fromV3PostsResponse(postV3Response: PostsV3Response): PostsV2 {

        val returnedPostsV2: PostsV2 = PostsV2()
        returnedPostsV2.mediaObjects = fromV3MediaObjects(postV3Response.mediaObjects)
        returnedPostsV2.ltks = fromV3Posts(postV3Response.posts, postV3Response.mediaObjects)
        returnedPostsV2.products = fromV3Products(postV3Response.products, postV3Response.mediaObjects)

        postV3Response.profiles?.forEach {
            returnedPostsV2.profiles?.add(ProfileLegacy.fromNewProfile(it))
        }

        postV3Response.meta?.let {
            returnedPostsV2.meta?.next = it.next
        }

        return returnedPostsV2
    }

    companion object {

        /**
         * Always returns a list, which is empty for null input. A null V3 id becomes an empty
         * string, and typeProperties is copied field by field into a new TypeProperties, or stays
         * null.
         */
        fun fromV3MediaObjects(mediaObjects: List<models.MediaObject>?): MutableList<MediaObject> {
            var returnMediaObjects: MutableList<MediaObject> = mutableListOf()

            mediaObjects?.forEach {
                val mediaObject: MediaObject = MediaObject()
                mediaObject.id = it.id ?: ""
                mediaObject.brandedMediaCdnUrl = it.brandedMediaCdnUrl
                mediaObject.mediaCdnUrl = it.mediaCdnUrl
                mediaObject.state = it.state
                mediaObject.thumbnailIds = it.thumbnailIds
                mediaObject.type = it.type

                mediaObject.typeProperties = it.typeProperties?.let { oldProps ->
                    var aProps: TypeProperties = TypeProperties()
                    aProps.mimeType = oldProps.mimeType
                    aProps.durationMilliseconds = oldProps.durationMilliseconds
                    aProps.width = oldProps.width
                    aProps.height = oldProps.height
                    aProps.resolution = oldProps.resolution
                    aProps.hasAudioChannel = oldProps.hasAudioChannel
                    aProps
                }

                returnMediaObjects.add(mediaObject)
            }

            return returnMediaObjects.toMutableList()
        }

        fun fromV3Posts(posts: List<PostV3>?, mediaObjects: List<models.MediaObject>?): MutableList<Ltk> {
            var returnPosts: MutableList<Ltk> = mutableListOf()

            posts?.forEach {
                val aLtk: Ltk = Ltk()
                aLtk.id = it.id
                aLtk.shareUrl = it.shareUrl
                aLtk.publisherId = it.profileId
                aLtk.caption = it.caption
                aLtk.title = it.title
                aLtk.datePublished = it.publishedAt
                aLtk.productIds = it.postProductIds?.filterNotNull()

                // First picture among the post's media objects becomes the hero image
                val mediaObjectId = it.mediaObjectIds?.asSequence()?.mapNotNull { mediaObjectId ->
                    mediaObjects?.find {
                        it.id == mediaObjectId && it.type.equals("picture")
                    }?.mediaCdnUrl
                }?.firstOrNull()
                aLtk._heroImage = mediaObjectId
                // Video id is set only when the post's first media object is a video
                aLtk.videoMediaId = mediaObjects?.find { mediaObject ->
                    mediaObject.id == it.mediaObjectIds?.firstOrNull() && mediaObject.type.equals("video")
                }?.id?.nullIfBlank()
                returnPosts.add(aLtk)
            }
            return returnPosts
        }

        fun fromV3Products(products: List<ProductV3>?, mediaObjects: List<models.MediaObject>?): MutableList<Product> {
            var returnProducts: MutableList<Product> = mutableListOf()

            products?.forEach {
                val aProduct: Product = Product()
                aProduct.id = it.id
                aProduct.hyperlink = it.linkUrl
                aProduct.ltkId = it.postId
                aProduct.productReferenceId = it.productRefId
                aProduct.productDetailsId = it.productDetailsId
                aProduct.retailerDisplayName = it.retailerDisplayName
                aProduct.matching = it.matchType
                aProduct.retailerId = it.retailerId
                // Only the product's first media id is looked up. If that id has no match, or the
                // match has a null URL, the image falls back to the first media object in the
                // whole response, which may belong to a different product or post.
                val mediaObjectId = it.mediaObjectIds?.firstOrNull()
                val image = mediaObjects?.find {
                    it.id == mediaObjectId
                }?.mediaCdnUrl ?: mediaObjects?.firstOrNull()?.mediaCdnUrl
                aProduct._imageUrl = image
                returnProducts.add(aProduct)
            }
            return returnProducts
        }

    }
}
