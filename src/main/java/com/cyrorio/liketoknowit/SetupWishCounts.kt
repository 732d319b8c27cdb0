/*
 * Looks up wish counts for the current user and refreshes the Favorites badge when any product
 * came back in stock or dropped in price. The query date is the one stored in preferences, or
 * today's date if none is stored. The response data is parsed from JSON with Gson. The badge
 * update is launched on the main scope.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.WishCountResponse
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.CoroutineScope
import common.models.ResponseDataObject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Fetches the wish counts and updates the Favorites Badge when there are
 * back-in-stock or price-dropped products.
 */
suspend fun HomeActivity.setupWishCounts() {
    // With no stored value, the current time is formatted with WISH_COUNT_DATE_FORMAT.
    val wishCountDate = preferences.getString(
        "wish_count_key",
        null,
    ) ?: DateFormatter.getFormattedDate(
        System.currentTimeMillis(),
        DateFormat.WISH_COUNT_DATE_FORMAT,
    )

    // A missing user sends an empty id; this cast sits outside the try, so a failure here
    // propagates to the caller.
    val fetchWishCounts = repo.fetchWishCounts(
        User.getCurrentUser()?.userId ?: "",
        wishCountDate,
        IsFeatureFlag.useNetworkCache(),
    ) as ResponseDataObject<*>
    try {
        val json = fetchWishCounts.data as String?
        Timber.d("fetchWishCounts response : $json")
        val wishCountResponse =
            GsonRs.getGsonRs().fromJson(json, WishCountResponse::class.java)

        // Null counts count as 0, so backInStock 0 and priceDropped 2 gives true.
        val hasWishCounts = (wishCountResponse.wishCounts?.backInStock ?: 0) > 0 ||
            (wishCountResponse.wishCounts?.priceDropped ?: 0) > 0

        if (hasWishCounts) {
            CoroutineScope.getMainScope().launch {
                updateFavoritesBadge(
                    wishCountResponse,
                )
            }
        }
    } catch (e: Exception) {
        // A bad cast or parse failure is only logged, and the badge stays unchanged.
        Timber.e(e.message)
    }

}
