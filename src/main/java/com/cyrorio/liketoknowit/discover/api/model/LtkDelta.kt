/*
 * Gson model of one ltk with its products and profiles; ltkWithPublisher joins them by matching
 * the ltk's publisherId to a profile id and its productIds to product ids.
 */
package com.cyrorio.liketoknowit.discover.api.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

class LtkDelta {

    @SerializedName("ltk")
    var ltk: Ltk? = null

    @SerializedName("products")
    var products: List<Product>? = null

    /**
     * Gson fills this field by reflection and bypasses the profiles setter, so the getter's
     * ProfileBlocker filter is what applies to parsed data.
     */
    @SerializedName("profiles")
    private var _profiles: MutableList<ProfileLegacy>? = null

    /**
     * The filter runs on every read and is keyed by profile id, so getPublisherById only sees
     * profiles that pass it.
     */
    var profiles: List<ProfileLegacy>?
        get() = _profiles?.let { with(ProfileBlocker) { it.blockerFilter { profile: ProfileLegacy -> profile.id } } }
        set(value) {
            _profiles = value?.toMutableList()
            // Runs the blocked-profile filter once after assignment
            profiles
        }

    /**
     * Built anew on each access; it lowercases the stored ltk's id in place, and a null ltk yields
     * an empty Ltk().
     */
    val ltkWithPublisher: LtkWithPublisher
        get() {
            val retVal = LtkWithPublisher()
            retVal.ltk = ltk?.apply {
                id = id.lowercase()
            } ?: Ltk()
            retVal.publisher = getPublisherById(ltk?.publisherId)
            retVal.products = getProductsByIds(ltk?.productIds)
            return retVal
        }

    private fun getPublisherById(profileId: String?): Publisher? {
        profiles?.forEach { profile ->
            if (profile.id == profileId) {
                return Publisher(profile)
            }
        }
        return null
    }

    /**
     * Keeps the order of ids, taking the first matching product per id: ids [a, b, a] over
     * products [b, a] give [a, b, a]; unmatched ids are dropped.
     */
    private fun getProductsByIds(ids: List<String>?): List<Product> {
        val retval = arrayListOf<Product>()
        ids?.forEach { id ->
            for (product in products.orEmpty()) {
                if (id == product.id) {
                    retval.add(product)
                    break
                }
            }
        }
        return retval
    }

    /**
     * Collects distinct, non-null detail ids in hash-set order, not product order; null products
     * give an empty array.
     */
    fun getProductDetailsIds(): Array<String> {
        val ids = hashSetOf<String>()
        products?.forEach { product ->
            ids.add(product.productDetailsId ?: return@forEach)
        }
        return ids.toTypedArray()
    }
}
