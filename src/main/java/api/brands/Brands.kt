package api.brands

import api.brands.BrandsApi.Companion.BrandsEntryPoints
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.response.brand.Brand
import models.brands.response.brandsposts.BrandsPosts
import models.brands.response.profiles.BrandProfiles
import models.brands.response.recommendations.BrandRecommendations
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object Brands : KoinComponent {
    /**
     * Nothing in this object reads this constant.
     */
    const val THREE_UP = 3

    // Dependency injection
    val api: Api by inject()
    val repo: Repo by inject()

    /**
     * Make network request to fetch brand data with matching [slug].
     */
    suspend fun fetchBrandBySlug(slug: String, useCacheFeatureFlag: Boolean = true): ResponseDataObject<Brand> {
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            data = try {
                // Only SerializationException is caught here. A failure thrown by the network call
                // itself reaches the caller unhandled.
                Brand().fromJsonString(
                    api
                        .brandsApi
                        .fetchBrandBySlug(slug = slug, useCacheFeatureFlag = useCacheFeatureFlag)
                )
            } catch (e: SerializationException) {
                repo.onConsoleLog("Brands: ", "Unable to deserialize Brand with '$slug': ${e.message}")
                // A body that cannot be parsed still returns code Ok and 200 with null data, so
                // callers must check data, not the code, to detect it.
                null
            },
            200
        )
    }

    /**
     * Make network request to fetch list of brand profiles for brands that have [id].
     *
     * If [id] is blank, API request is aborted.
     */
    suspend fun fetchBrandById(id: String, useCacheFeatureFlag: Boolean = true): ResponseDataObject<BrandProfiles> {
        // Clean data for fetch
        val cleanId = id.trim()

        return if (cleanId.isBlank()) {
            // A blank or whitespace-only id never reaches the network and yields an empty
            // BrandProfiles rather than null, which lets callers tell "nothing asked" from "parse
            // failed".
            ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, BrandProfiles(), 200)
        } else {
            ResponseDataObject(
                code = ResponseCode.Ok,
                source = ResponseDataSource.api,
                data = try {
                    BrandProfiles().fromJsonString(
                        api
                            .brandsApi
                            .fetchBrandById(id = cleanId, useCacheFeatureFlag = useCacheFeatureFlag)
                    )
                } catch (e: SerializationException) {
                    repo.onConsoleLog("Brands: ", "Unable to deserialize BrandProfiles with `$cleanId`: ${e.message}")
                    null
                },
                200
            )
        }
    }

    /**
     * Make network request to fetch list of brand profiles for brands that have one or more of [ids].
     *
     * If [ids] are blank, API request is aborted.
     */
    suspend fun fetchBrandsById(
        ids: List<String>,
        useCacheFeatureFlag: Boolean = true,
    ): ResponseDataObject<BrandProfiles> {
        // Clean data for fetch
        val cleanIds = ids
            .map { it.trim() }          // trim ids
            .filter { it.isNotBlank() } // remove blank ids
            .distinct()                 // remove duplicate ids

        // The ids are trimmed first, then blanks are dropped, then duplicates removed, so " a" and
        // "a" count once. For example, [" a", "a", " "] becomes ["a"]. If nothing is left, no
        // request is sent.
        return if (cleanIds.isEmpty()) {
            ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, BrandProfiles(), 200)
        } else {
            ResponseDataObject(
                code = ResponseCode.Ok,
                source = ResponseDataSource.api,
                data = try {
                    BrandProfiles().fromJsonString(
                        api
                            .brandsApi
                            .fetchBrandsById(ids = cleanIds, useCacheFeatureFlag = useCacheFeatureFlag)
                    )
                } catch (e: SerializationException) {
                    // The log shows the cleaned list that was sent, not the ids as passed in.
                    repo.onConsoleLog("Brands: ", "Unable to deserialize BrandProfiles with `$cleanIds`: ${e.message}")
                    null
                },
                200
            )
        }
    }

    /**
     * Make network request to fetch [BrandRecommendations] for Brands entry point.
     */
    suspend fun fetchBrandRecommendations(
        entryPoint: BrandsEntryPoints,
        useCacheFeatureFlag: Boolean = true
    ): ResponseDataObject<BrandRecommendations> {
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            data = try {
                BrandRecommendations().fromJsonString(
                    api
                        .brandsApi
                        .fetchBrandRecommendations(useCacheFeatureFlag = useCacheFeatureFlag, entryPoint = entryPoint)
                )
            } catch (e: SerializationException) {
                repo.onConsoleLog("Brands: ", "Unable to deserialize BrandRecommendations: ${e.message}")
                null
            },
            200
        )
    }

    /**
     * Assign [ProductV3.productDetailsId] values to the products of [brandsPosts] if the id is blank.
     *
     * [ProductReference.productDetailId] of the product reference at the same index as the product is used.
     */
    private fun assignProductDetailsId(brandsPosts: BrandsPosts) {
        // Products that already carry a non-blank productDetailsId are left as they are; only null
        // or blank ids are filled in, and the posts are changed in place.
        brandsPosts.postsV3?.products?.let { products ->
            products.forEachIndexed { sort, postsProduct ->
                if (postsProduct.productDetailsId.nullIfBlank() == null) {
                    // Pairs by position: the product at index N takes the id of
                    // productReferences[N]. If references are shorter, getOrNull leaves the id
                    // null instead of throwing, and a reordered list would assign the wrong id.
                    postsProduct.productDetailsId = brandsPosts.postsV3?.productReferences?.getOrNull(sort)?.productDetailId
                }
            }
        }
    }

}
