package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import memorycache.MemoryCache
import models.LtkSetting
import models.LtkSettings
import models.LtkSignedPolicies
import models.Ltks
import models.Product
import models.Products
import models.Profiles
import models.RecentProduct
import models.RecentProducts
import models.TimeToLive
import models.UserInfo
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {
    /**
     * Stays null unless assigned, in which case decode errors are swallowed silently and each
     * method returns its empty or fallback value.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null
    suspend fun fetchProfiles(useCacheFeatureFlag: Boolean, rsAccount: String, sort: String, force: Boolean): ResponseDataObject<Profiles?> {
        var profiles: Profiles?

        // Load profiles from localstorage if there are any
        profiles = applicationStorage.profile.loadProfiles()

        // If accountId empty, use the internal account id
        val accountId = rsAccount.ifBlank {
           (applicationStorage.account.loadUserInfo().data as UserInfo).accountId ?: rsAccount
        }

        // In case of a forced update, or no data locally, get profiles from the api client.
        if (force || profiles == null) {

            try {
                // On a decode failure, profiles keeps the value loaded from storage, so a forced
                // refresh falls back to the stored copy, or stays null if there was none.
                profiles = format.decodeFromString(Profiles.serializer(), api.profile.fetchProfiles(accountId, useCacheFeatureFlag, sort))
            } catch (exception: SerializationException) {
                onSerializationError?.invoke(exception)
            }

            if (profiles != null) {
                applicationStorage.profile.saveProfiles(profiles)
            }
            profiles?.profiles?.let { MemoryCache.generalMemoryCache.addProfiles(it) }
        }

        // Source and code are always api and Ok, even when the profiles came from local storage or
        // the fetch failed, so callers can only detect failure by a null data value.
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, profiles, 200)
    }

    suspend fun fetchProductsByIds(productIds: List<String>, useCacheFeatureFlag: Boolean): ResponseDataObject<List<Product>?> {
        // An empty id list returns null data without any network call, which differs from the
        // empty list returned when the response has no products.
        if (productIds.size <= 0) {
            return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, null, 200)
        }

        val products: Products?

        try {
            products = format.decodeFromString(Products.serializer(), api.product.fetchProductsByIds(productIds, useCacheFeatureFlag))
        }
        catch (exception: SerializationException) {
            onSerializationError?.invoke(exception)
            return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, null, 200)
        }

        // products is always assigned here, since the catch block returns.
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, products.products ?: emptyList<Product>(), 200)
    }

    suspend fun fetchRecentlyJoinedLtks(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<Ltks?> {
        var ltks: Ltks?

        try {
            ltks = format.decodeFromString(Ltks.serializer(), api.ltk.fetchRecentlyJoinedLtks(limit, useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            // This explicit null is needed because the var is read after the try, and Kotlin
            // requires it to be definitely assigned on every path.
            ltks = null
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, ltks, 200)
    }

    suspend fun fetchRecentlyViewedProducts(useCacheFeatureFlag: Boolean): ResponseDataObject<List<RecentProduct>> {
        var recentProducts: List<RecentProduct> = arrayListOf()
        // Stays cache on a failed decode, so that path returns an empty list labeled as cache.
        var responseDataSource = ResponseDataSource.cache

        // If no need for update, we use what we already have.
        if (!TimeToLive("recent.products.cache", true).requiresUpdate()) {
            recentProducts = recentProductTable.getAllRecentProducts()
            return ResponseDataObject(ResponseCode.Ok, responseDataSource, recentProducts, 200)
        }

        try {
            val products = format.decodeFromString(RecentProducts.serializer(), api.ltk.fetchRecentlyViewedProducts(useCacheFeatureFlag))
            responseDataSource = ResponseDataSource.api
            // The table is written before the TTL is marked fresh, so a decode failure leaves the
            // entry stale and the next call retries the API.
            recentProducts = recentProductTable.createRecentProducts(products)
            // Marks the cache entry as freshly updated
            TimeToLive("recent.products.cache", onChanged = true)
        } catch (exception: SerializationException) {
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, responseDataSource, recentProducts, 200)
    }

    suspend fun fetchSettings(useCacheFeatureFlag: Boolean): ResponseDataObject<List<LtkSetting>?> {
        var settings: LtkSettings?

        try {
            settings = format.decodeFromString(LtkSettings.serializer(), api.ltkSetting.fetchSettings(useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            settings = null
            onSerializationError?.invoke(exception)
        }

        // A null settings object or a missing ltkSetting field both yield null data with an Ok
        // code.
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, settings?.ltkSetting, 200)
    }

    suspend fun fetchSignedPolicies(useCacheFeatureFlag: Boolean): ResponseDataObject<List<LtkSignedPolicies>?> {
        var policies: LtkSignedPolicies?

        try {
            policies = format.decodeFromString(LtkSignedPolicies.serializer(), api.ltkSetting.fetchSettings(useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            policies = null
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, policies?.ltkSignedPolicies, 200)
    }
}
