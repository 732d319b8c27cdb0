/*
 * Profile models a user profile that is decoded from JSON, enriched over the network and stored in
 * the memory cache. Data enters either through the generated serializer (toJsonString,
 * fromJsonString and the API decodes) or through the hand-written fromJsonObject parser.
 * fetchProfile and fetchProfiles then attach gift guides, load each guide's products one after
 * another, and write the result to MemoryCache. Follow and subscribe actions do not change this
 * object; they forward its id to the shared following and subscribed list flows. The Api comes
 * from Koin through a lazy inject, so Koin must be started before any network method is first
 * called.
 */
package models

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import common.api.Api
import common.extensions.KotlinExtensions
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import memorycache.MemoryCache
import memorycache.MemoryCacheType
import models.flows.followingflow.FollowingFlow
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import models.flows.subscribedflow.SubscribedFlow
import models.flows.subscripedlistflow.SubscribedListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class Profile constructor(
    var id: String? = "",
    @SerialName("display_name") var displayName: String? = "",
    @SerialName("instagram_name") var instagramName: String? = "",
    @SerialName("blog_name") var blogName: String? = "",
    @SerialName("blog_url") var blogUrl: String? = "",
    @SerialName("full_name") var fullName: String? = "",
    @SerialName("rs_account_id") var rsAccountId: Int? = 0,
    @SerialName("avatar_url") var avatarUrl: String? = "",
    @SerialName("avatar_upload_url") var avatarUploadUrl: String? = "",
    var searchable: Boolean? = true,
    var bio: String? = "",
    @SerialName("bg_image_url") var bgImageUrl: String? = "",
    @SerialName("bg_upload_url") var bgUploadUrl: String? = "",
    @SerialName("is_verified")  var isVerified: Boolean? = null,
    @SerialName("has_activated_chat") var hasActivatedChat: Boolean? = null,
    @SerialName("has_group_chat") var hasGroupChat: Boolean? = null
) : KoinComponent {

    companion object {

        const val TRACE_NAME = "fetchProfiles"

        /**
         * Builds a Profile field by field instead of through the serializer. A missing key becomes
         * null, not the constructor default, because the safe-call chain yields null and that null
         * is passed explicitly. Any exception while reading makes the whole result null, for
         * example jsonPrimitive throwing on a key that holds an object. blogUrl is not read here,
         * so it keeps its default.
         */
        fun fromJsonObject(jsonObject: JsonObject): Profile? {
            return try {
                // with puts the unwrap helpers of KotlinExtensions in scope, where they are called
                // as extensions on JsonPrimitive.
                with(KotlinExtensions) {
                    Profile(
                        id = jsonObject["id"]?.jsonPrimitive?.unwrapString(),
                        displayName = jsonObject["display_name"]?.jsonPrimitive?.unwrapString(),
                        instagramName = jsonObject["instagram_name"]?.jsonPrimitive?.unwrapString(),
                        blogName = jsonObject["blog_name"]?.jsonPrimitive?.unwrapString(),
                        fullName = jsonObject["full_name"]?.jsonPrimitive?.unwrapString(),
                        rsAccountId = jsonObject["rs_account_id"]?.jsonPrimitive?.unwrapInt(),
                        avatarUrl = jsonObject["avatar_url"]?.jsonPrimitive?.unwrapString(),
                        avatarUploadUrl = jsonObject["avatar_upload_url"]?.jsonPrimitive?.unwrapString(),
                        searchable = jsonObject["searchable"]?.jsonPrimitive?.unwrapBoolean(),
                        bio = jsonObject["bio"]?.jsonPrimitive?.unwrapString(),
                        bgImageUrl = jsonObject["bg_image_url"]?.jsonPrimitive?.unwrapString(),
                        bgUploadUrl = jsonObject["bg_upload_url"]?.jsonPrimitive?.unwrapString(),
                        isVerified = jsonObject["is_verified"]?.jsonPrimitive?.unwrapBoolean(),
                        hasActivatedChat = jsonObject["has_activated_chat"]?.jsonPrimitive?.unwrapBoolean(),
                        hasGroupChat = jsonObject["has_group_chat"]?.jsonPrimitive?.unwrapBoolean(),
                    )
                }
            } catch (_: Exception) { null }
        }
    }

    var profileAvatarUrl: String = ""
    var memoryCacheExpire: Long = 0
    var follows: Follows = Follows()

    @Transient var followerFlow: FollowingFlow = FollowingListFlow.createFollowingFlow(id ?: "", FollowingFollowerType.CREATOR)

    @Transient var subscribedFlow: SubscribedFlow = SubscribedListFlow.returnSubscribedFlow(id ?: "")
    /**
     * Starts empty and is filled by the fetch methods and rebuilt by copy. Because it is a
     * SnapshotStateList, Compose observes changes to it.
     */
    @Transient var giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf()
    /**
     * The Koin lookup happens on first use. A delegated property has no backing field, so the
     * serializer skips it.
     */
    private val api: Api by inject()

    fun toJsonString(): String {
        return format.encodeToString(Profile.serializer(), this)
    }

    /**
     * Ignores the receiver's state and returns a new Profile decoded with the shared format.
     * Decoding errors reach the caller.
     */
    fun fromJsonString(jsonString: String): Profile {
        return format.decodeFromString(Profile.serializer(), jsonString)
    }

    /**
     * This overload takes a source profile, defaulting to this, and rebuilds it together with its
     * gift guides. Only constructor fields are copied. profileAvatarUrl, memoryCacheExpire and
     * follows get fresh defaults, and the follower and subscribed flows are created anew from the
     * copied id.
     */
    fun copy(profile: Profile = this): Profile {
        val profileCopy = Profile(
            id = profile.id,
            displayName = profile.displayName,
            instagramName = profile.instagramName,
            blogName = profile.blogName,
            blogUrl = profile.blogUrl,
            fullName = profile.fullName,
            rsAccountId = profile.rsAccountId,
            avatarUrl = profile.avatarUrl,
            avatarUploadUrl = profile.avatarUploadUrl,
            searchable = profile.searchable,
            bio = profile.bio,
            bgImageUrl = profile.bgImageUrl,
            bgUploadUrl = profile.bgUploadUrl,
            isVerified = profile.isVerified,
            hasActivatedChat = profile.hasActivatedChat,
            hasGroupChat = profile.hasGroupChat,
        )
        // Each gift guide is rebuilt with new product, detail and price-history objects in new
        // lists, so changes to those lists in the copy do not reach the source. attributes,
        // coverPhotoUrls, audience and occasion are assigned as the same references.
        val updatedGiftGuideList = mutableStateListOf<GiftGuide>()

        for (giftGuide in profile.giftGuides) {
            val updatedProducts = ArrayList<GiftGuideProduct>()
            for (product in giftGuide.products) {
                updatedProducts.add(
                    GiftGuideProduct(
                        shopProductId = product.shopProductId,
                        productReferenceId = product.productReferenceId,
                        linkUrl = product.linkUrl,
                        imageUrl = product.imageUrl,
                    )
                )
            }

            val updatedProductDetails = ArrayList<GiftGuideProductDetails>()

            for (productDetails in giftGuide.productDetails) {
                updatedProductDetails.add(
                    GiftGuideProductDetails(
                        id = productDetails.id,
                        name = productDetails.name,
                        advertiserName = productDetails.advertiserName,
                        advertiserParentId = productDetails.advertiserParentId,
                        localPrice = productDetails.localPrice,
                        price = productDetails.price,
                        currency = productDetails.currency,
                        retailerId = productDetails.retailerId,
                        catalogRetailerProductId = productDetails.catalogRetailerProductId,
                        hasVariants = productDetails.hasVariants,
                        available = productDetails.available,
                    )
                )
            }

            val updatedProductPriceHistory = ArrayList<GiftGuideProductPriceHistory>()

            for (priceHistory in giftGuide.productPriceHistory) {
                updatedProductPriceHistory.add(
                    GiftGuideProductPriceHistory(
                        id = priceHistory.id,
                        currentPrice = priceHistory.currentPrice,
                        previousPrice = priceHistory.previousPrice,
                        percentChange = priceHistory.percentChange
                    )
                )
            }

            val updatedGiftGuide = GiftGuide(
                collectionId = giftGuide.collectionId,
                profileId = giftGuide.profileId,
                title = giftGuide.title,
                description = giftGuide.description,
                subtype = giftGuide.subtype,
                attributes = giftGuide.attributes,
                coverPhotoUrls = giftGuide.coverPhotoUrls,
                productsCount = giftGuide.productsCount,
                giftGuideIconText = giftGuide.giftGuideIconText
            )

            updatedGiftGuide.products = updatedProducts
            updatedGiftGuide.productDetails = updatedProductDetails
            updatedGiftGuide.productPriceHistory = updatedProductPriceHistory
            // The copied guide points back at profileCopy rather than the source, so the
            // guide-to-profile link stays inside the copy.
            updatedGiftGuide.profile = profileCopy
            updatedGiftGuide.audience = giftGuide.audience
            updatedGiftGuide.occasion = giftGuide.occasion
            updatedGiftGuideList.add(updatedGiftGuide)
        }

        profileCopy.giftGuides = updatedGiftGuideList

        return profileCopy
    }

    /**
     * Returns null both when no follows list is loaded and when no entry matches. Otherwise it
     * returns a new Follower that carries only the matched id.
     */
    fun following(profileId: String): Follower? {
        val follow = this.follows.profiles?.find {
            it.id == profileId
        }
        return if (follow != null) {
            Follower(
                id = follow.id.toString()
            )
        } else { null }
    }

    /**
     * Does nothing when id is null. Otherwise the change is recorded in SubscribedListFlow under
     * this id, and no field of this profile changes.
     */
    fun unsubscribe(callApi: Boolean = true) {
        this.id?.let { profileId ->
            SubscribedListFlow.unsubscribe(profileId)
        }
    }

    fun subscribe(callApi: Boolean = true) {
        this.id?.let { profileId ->
            SubscribedListFlow.subscribe(profileId)
        }
    }

    /**
     * As with subscribe, a null id makes this a no-op, and the follow state is kept in
     * FollowingListFlow rather than on this object.
     */
    fun follow() {
        this.id?.let { profileId ->
            FollowingListFlow.follow(profileId)
        }
    }

    fun unfollow() {
        this.id?.let { profileId ->
            FollowingListFlow.unfollow(profileId)
        }
    }

    /**
     * Takes one of two paths depending on rsAccountId. When it is blank, one profile is fetched by
     * id and returned as decoded, with no gift guides and no caching. Otherwise the account's
     * whole profile list is fetched, the entry whose id equals profileId is kept, its gift guides
     * are loaded, and it is written to the cache. Network and decode failures give null;
     * gift-guide and cache failures do not.
     */
    suspend fun fetchProfile(
        rsAccountId: String = "",
        profileId: String,
        memoryCacheType: MemoryCacheType = MemoryCacheType.GENERAL,
        isSkinny: Boolean = true,
        forceLoad: Boolean = false,
        followsInBackground: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): Profile? {

        if (rsAccountId.isBlank()) {

            return try {
                val profileSkinnyString = api.profile.fetchProfileById(
                    id = profileId,
                    useCacheFeatureFlag = useCacheFeatureFlag,
                    sort = "date_updated"
                )
                val singleProfileDelta = format.decodeFromString<SingleProfileDelta>(profileSkinnyString)
                singleProfileDelta.profile
            } catch (e: Exception) { null }
        }

        val profiles = try {
            val profilesString = api.profile.fetchProfiles(
                account = rsAccountId,
                useCacheFeatureFlag = useCacheFeatureFlag,
                sort = "date_updated"
            )
            val profilesFlowBased = format.decodeFromString<Profiles>(profilesString)
            // A response without a profiles array yields one default Profile whose id is the empty
            // string. The find below therefore matches it only when profileId is also empty.
            profilesFlowBased.profiles ?: listOf(Profile())
        } catch (e: Exception) { null }

        // find keeps the first match, so any later duplicate ids in the list are ignored.
        var profile = profiles?.find { it.id == profileId } ?: return null

        profile.id ?: run {
            try {
                MemoryCache.updateMemoryCache(profile, memoryCacheType, isSkinny)
            } catch (e: Exception) {
                // A failed cache update is ignored
            }
            return@fetchProfile null
        }

        try {
            val giftGuideResult = api.giftGuides.fetchGiftGuidesByProfile(profileId = profile.id.toString(), "50", useCacheFeatureFlag = useCacheFeatureFlag)
            // When the response has no guide list, the profile keeps its current list, which is
            // empty for a freshly decoded profile.
            giftGuideResult.giftGuides?.let { giftGuides ->
                profile.giftGuides = giftGuides.toMutableStateList()
            }

            // Products load one guide at a time. An exception ends the loop, so the guides after
            // it are left without fetched products.
            profile.giftGuides.forEach {
                // Each guide points at the same profile object that is returned and cached.
                it.profile = profile
                it.fetchProducts(isSkinny = isSkinny, useCacheFeatureFlag = useCacheFeatureFlag)
            }
        } catch (e: Exception) {
            // Gift guide failures still let the profile be cached
        }

        try {
            MemoryCache.updateMemoryCache(profile, memoryCacheType, isSkinny)
        } catch (e: Exception) {
            // A failed cache update is ignored
        }

        return profile
    }

    /**
     * Checks the cache first: a non-empty cached list for the account is returned unless forceLoad
     * is set. Otherwise the network list is used, falling back to the cached list on failure, so a
     * failed load with an empty cache returns an empty list. Each returned profile then gets its
     * gift guides, their products and its follows loaded before it is cached.
     */
    suspend fun fetchProfiles(
        rsAccountId: String,
        memoryCacheType: MemoryCacheType,
        isSkinny: Boolean,
        useCacheFeatureFlag: Boolean,
        forceLoad: Boolean = false,
    ) : List<Profile> {
        val memoryCacheResponse = MemoryCache.generalMemoryCache.fetchProfiles(rsAccountId)
        if (memoryCacheResponse.isNotEmpty() && !forceLoad) return memoryCacheResponse

        val returnedProfiles =
            try {
                val profilesString = api.profile.fetchProfiles(
                    account = rsAccountId,
                    useCacheFeatureFlag = useCacheFeatureFlag,
                    sort = "date_updated"
                )
                val profilesFlowBased = format.decodeFromString<Profiles>(profilesString)
                // As in fetchProfile, a missing profiles array becomes a single default profile
                // with an empty id. That profile is then enriched and cached like any other.
                profilesFlowBased.profiles ?: listOf(Profile())
            } catch (e: Exception) {
                memoryCacheResponse
            }

        returnedProfiles.forEach { profile ->
            try {
                val giftGuideResult = api.giftGuides.fetchGiftGuidesByProfile(profileId = profile.id.toString(), "50", useCacheFeatureFlag = useCacheFeatureFlag)
                giftGuideResult.giftGuides?.let { giftGuides ->
                    profile.giftGuides = giftGuides.toMutableStateList()
                }

                profile.giftGuides.forEach {
                    it.profile = profile
                    it.fetchProducts(isSkinny = isSkinny, useCacheFeatureFlag = useCacheFeatureFlag)
                }

                // Follows load after the gift guides, so an exception from the guides also skips
                // this call for that profile.
                profile.follows.fetchFollows(useCacheFeatureFlag = useCacheFeatureFlag)
            } catch (e: Exception) {
                // Failures still let the profile be cached
            }
            // This call sits outside the try, unlike in fetchProfile. An exception from it ends
            // fetchProfiles, and the remaining profiles are not processed.
            MemoryCache.updateMemoryCache(profile, memoryCacheType, isSkinny)
        }

        return returnedProfiles
    }
}
