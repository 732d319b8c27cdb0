/*
 * Fetches deal carousels and deal products from the base API URL and returns the raw response
 * text. Both calls share the "deal" persistent-cache context. URLs are built by plain string
 * concatenation, so arguments are inserted without encoding.
 */
package api.deal

import common.api.Api
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Deal : KoinComponent {
    private val api: Api by inject()

    suspend fun fetchDealCarousel(
        type: String,
        next: String,
        limit: Int,
        useCacheFeatureFlag: Boolean,
    ): String {
        // Example: type "retailer", next "" and limit 10 give
        // "...deal_carousels?group_by=retailer&next=&limit=10&includes[]=...". An empty cursor
        // still emits "next=".
        return api.get(
            // url
            api.buildConfig.API_URL + "deal_carousels?group_by=" + type + "&next=" + next + "&" + "limit=" + limit + "&includes[]=deal_products&includes[]=product_details&includes[]=profiles",
            // useCacheFeatureFlag
            useCacheFeatureFlag = useCacheFeatureFlag,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deal"),
        )
    }

    suspend fun fetchDealProducts(
        retailerIds:Array<String>,
        next: String,
        isFromCreators:Boolean,
        useCacheFeatureFlag: Boolean,
    ): String {
        // Only retailerIds[0] is read, and an empty array throws ArrayIndexOutOfBoundsException
        // before any request is made. isFromCreators only switches the filter key between
        // profile_ids[] and retailer_ids[].
        return api.get(
            // url
            if (isFromCreators)
                api.buildConfig.API_URL + "deal_products?profile_ids[]=${retailerIds[0]}&next=" + next + "&includes[]=product_details&includes[]=profiles"
            else
                api.buildConfig.API_URL + "deal_products?retailer_ids[]=${retailerIds[0]}&next=" + next + "&includes[]=product_details&includes[]=profiles",
            // useCacheFeatureFlag
            useCacheFeatureFlag = useCacheFeatureFlag,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deal"),
        )
    }
}
