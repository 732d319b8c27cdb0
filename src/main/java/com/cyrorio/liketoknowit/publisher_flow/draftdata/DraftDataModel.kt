/*
 * Mutable holder of one post's draft state. copy(ApiResponseLtkData) fills it from a server
 * response, copy(LtkDataLtk) swaps the LTK and resets products from it, and removeProduct edits
 * the product list. Local media addresses start as EMPTY_URI and upload addresses as empty
 * strings.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata

import android.net.Uri
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtkData
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment.Companion.EMPTY_URI
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct

/**
 * The post a creator is creating or editing: the LTK, its products (saved, and added but not yet
 * saved), the picked media on the device and the addresses to upload the media to.
 */
class DraftDataModel {
    var draftLtk: LtkDataLtk = LtkDataLtk()

    /**
     * Replaced wholesale by copy and removeProduct, never edited in place.
     */
    var products: List<IPublisherProduct> = listOf()

    val unsavedProducts: MutableList<IPublisherProduct> = mutableListOf()

    /** The products the post had on the server when editing started. */
    val originalProducts: MutableList<Product> = mutableListOf()

    var mediaObjects: List<MediaObject> = listOf()

    var localHeroImageLocation: Uri = EMPTY_URI
    var localUntrimmedVideoLocation: Uri = EMPTY_URI
    var localTrimmedVideoLocation: Uri = EMPTY_URI
    var localThumbnailLocation: Uri = EMPTY_URI

    var imageUploadUrl: String = ""
    var videoUploadUrl: String = ""

    /** True when the post being edited already exists on the server. */
    var updatingExistingDraftLtk: Boolean = false

    /**
     * Both this property and the function below read updatingExistingDraftLtk. The JvmName gives
     * the getter a JVM name that differs from the function's.
     */
    val isUpdatingExistingDraftLtk: Boolean
        @JvmName("getIsUpdatingExistingDraftLtk") get() = updatingExistingDraftLtk

    fun isUpdatingExistingDraftLtk(): Boolean = updatingExistingDraftLtk

    /**
     * Builds a new list without every item equal to product; no match leaves the contents
     * unchanged.
     */
    fun removeProduct(product: IPublisherProduct) {
        products = products.filter { it != product }
    }

    /** Takes the LTK and its products. */
    fun copy(ltk: LtkDataLtk) {
        // Overwrites products with the LTK's own, so products set earlier are dropped.
        draftLtk = ltk
        products = ltk.products()
    }

    /** Takes a draft LTK with its media and upload addresses. */
    fun copy(ltkData: ApiResponseLtkData) {
        // A null LTK keeps the current LTK and products, but the media and upload addresses are
        // still replaced; a null upload address becomes an empty string.
        ltkData.data.ltk?.let { copy(it) }
        mediaObjects = ltkData.data.mediaObjects
        imageUploadUrl = ltkData.data.imageUploadUrl ?: ""
        videoUploadUrl = ltkData.data.videoUploadUrl ?: ""
    }
}
