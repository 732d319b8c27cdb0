/*
 * Fetches wish lists, the wishes in one list, and a single wish list from the injected Api, then
 * decodes each JSON response with the shared format into model types. Each method follows the same
 * path: request, decode, and wrap the result in a ResponseDataObject tagged as coming from the
 * api. A SerializationException sets the code to Error and the payload to null, while other
 * exceptions from the api call reach the caller.
 */
package repo

import common.Repo
import common.api.Api
import common.getFormat
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.ApiWishCollection
import models.WishCollection
import models.WishLists
import models.Wishes
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WishListRepo : KoinComponent {
    val repo: Repo by inject()

    private val api: Api by inject()

    /**
     * Pages default to 50 lists, and the cursor, null by default, is passed to the api unchanged.
     */
    suspend fun fetchWishLists(useCacheFeatureFlag: Boolean, cursor: String? = null, limit: Int = 50): ResponseDataObject<WishLists> {
        var code = ResponseCode.Ok

        val wishLists: WishLists? = try {
            val json = getFormat()
            json.decodeFromString(WishLists.serializer(), api.wishList.fetchWishLists(useCacheFeatureFlag, cursor, limit))
        } catch (ex: SerializationException) {
            code = ResponseCode.Error
            null
        }

        return ResponseDataObject(code, ResponseDataSource.api, wishLists)
    }

    /**
     * Pages default to 20 wishes, fewer than the 50 used for wish lists.
     */
    suspend fun fetchWishesInWishList(wishListId: String, useCacheFeatureFlag: Boolean, cursor: String? = null, limit: Int = 20): ResponseDataObject<Wishes> {
        var code = ResponseCode.Ok

        val wishes: Wishes? = try {
            val json = getFormat()
            json.decodeFromString(Wishes.serializer(), api.wishList.fetchWishesInWishList(wishListId, useCacheFeatureFlag, cursor, limit))
        } catch (ex: SerializationException) {
            code = ResponseCode.Error
            null
        }

        return ResponseDataObject(code, ResponseDataSource.api, wishes)
    }
    suspend fun fetchWishList(wishListId: String, useCacheFeatureFlag: Boolean): ResponseDataObject<WishCollection> {
        var code = ResponseCode.Ok

        val wishCollection: WishCollection? = try {
            val json = getFormat()
            // The response is decoded as an ApiWishCollection wrapper, and only its wishCollection
            // field is returned.
            json.decodeFromString(ApiWishCollection.serializer(), api.wishList.fetchWishList(wishListId, useCacheFeatureFlag)).wishCollection
        } catch (ex: SerializationException) {
            code = ResponseCode.Error
            null
        }

        return ResponseDataObject(code, ResponseDataSource.api, wishCollection)
    }
}
