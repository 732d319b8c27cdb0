package common

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlin.DeprecationLevel
import kotlinx.serialization.SerializationException
import memorycache.MemoryCache
import models.GiftGuide
import models.GiftGuideCategories
import models.GiftGuideCategory
import models.nextPageToken
import models.GiftGuidesByCategoryReturn
import models.GiftGuidesForCategories
import models.GiftGuidesReturn
import models.Profile
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {

    private var onSerializationError : ((SerializationException) -> Unit)? = null

    @Deprecated(message = "ANDROID-1483: localized gift-guide categories retired (iOS parity).", level = DeprecationLevel.WARNING)
    suspend fun fetchGiftGuideCategories(locale  : String = GiftGuide().giftGuideLocale(Localize.getLocale()), useCacheFeatureFlag: Boolean) : ResponseDataObject<GiftGuideCategories>{
        var categories = GiftGuideCategories.empty()
        var result = ""
        try {
            val api = getApi().giftGuides
            result = api.fetchGiftGuideCategories(local = locale, useCacheFeatureFlag)
            categories = getFormat().decodeFromString(GiftGuideCategories.serializer(), result)
        } catch (e: SerializationException) {
            // A SerializationException goes to the callback if one is set. The method still
            // returns normally.
            onSerializationError?.invoke(e)

        }
        // The response is always Ok/200. After a decode failure the categories are the empty
        // default.
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, categories, 200)
    }

    suspend fun fetchGiftGuides(useCacheFeatureFlag: Boolean, isSkinny: Boolean = false, forceRefresh: Boolean = false) : ResponseDataObject<GiftGuidesForCategories>{
        var categories = GiftGuidesForCategories()
        val source = ResponseDataSource.api
        val result : String
        val cached = MemoryCache.generalMemoryCache.fetchGiftGuidesForCategories(isSkinny)
        if (cached.isNotEmpty() && forceRefresh == false) {
            return ResponseDataObject(ResponseCode.Ok, source, categories, 200)
        }
        try {
            val api = getApi().giftGuides
            result = api.fetchGiftGuides(category_type = "holiday", useCacheFeatureFlag = useCacheFeatureFlag)
            val ggr = getFormat().decodeFromString(GiftGuidesReturn.serializer(), result)
            // The decoded result passes through the memory cache, which builds the categories
            // returned for this skinny/non-skinny mode.
            categories = MemoryCache.generalMemoryCache.processGiftGuides(ggr, isSkinny, useCacheFeatureFlag)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)

        }
        return ResponseDataObject(ResponseCode.Ok, source, categories, 200)
    }

    suspend fun fetchAllGiftGuidesByCategory(category: GiftGuideCategory, useCacheFeatureFlag: Boolean, limit: String = "", next: String = "", isSkinny: Boolean = false, forceRefresh: Boolean = false ) : ResponseDataObject<List<GiftGuide>>{
        val source = ResponseDataSource.api

        // Fetched guides are appended to this list, which is returned on success and on failure
        // alike.
        val guides = MemoryCache.generalMemoryCache.fetchAllGiftGuides(category, isSkinny) as MutableList<GiftGuide>

        // A non-empty cache short-circuits the network unless forceRefresh is true.
        if (guides.isNotEmpty() && forceRefresh == false) {
            return ResponseDataObject(ResponseCode.Ok, source, guides, 200)
        }

        try {
            // make sure this is done iteratively until there are no more pages
            // "a" marks the first request, which is sent without a cursor
            var pagingCursor = "a"
            // The loop stops when the response's next-page token is empty. Each token is sent as
            // the "after" cursor of the following request.
            while (pagingCursor != "") {
                if (pagingCursor == "a") {
                    pagingCursor = ""
                }

                val api = getApi().giftGuides
                val result = api.fetchAllGiftGuides(category_key = category.key.toString(), first = limit, after = pagingCursor, useCacheFeatureFlag = useCacheFeatureFlag)
                val ggbcr = getFormat().decodeFromString(GiftGuidesByCategoryReturn.serializer(), result)

                val gg = ggbcr.shopProductCollections
                val pagingToken = ggbcr.meta.nextPageToken()
                if (gg != null) {
                    for (g in gg) {
                        // A guide whose profileId matches no returned profile gets a default
                        // Profile instead of staying unset.
                        val p = ggbcr.profiles?.firstOrNull { it.id == g.profileId } ?: Profile()
                        g.profile = p

                        guides.add(g)
                        // Each guide is cached before its products are fetched, so it stays cached
                        // even if fetchProducts throws and ends paging.
                        MemoryCache.generalMemoryCache.addGiftGuides(listOf(g), isSkinny)

                        g.fetchProducts(isSkinny, useCacheFeatureFlag)
                    }
                }
                pagingCursor = pagingToken
            }
        } catch (e: java.lang.Exception) {
            // do nothing
        }

        return ResponseDataObject(ResponseCode.Ok, source, guides, 200)
    }

}
