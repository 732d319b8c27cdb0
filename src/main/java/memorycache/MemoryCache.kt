/*
 * Maps keyed by id hold the entries, and every write stamps memoryCacheExpire on the stored object
 * itself, which changes the caller's object. Reads compare that stamp with the clock and skip
 * stale entries without deleting them; only removeProfile and clear free memory. Profile groups
 * record, per account, the order in which ids were first added, and fetchProfile uses that order
 * when no id is given. processGiftGuides builds on the add methods and saves its grouping for
 * fetchGiftGuidesForCategories.
 */
package memorycache

import models.GiftGuide
import models.GiftGuideCategory
import models.GiftGuideForCategory
import models.GiftGuidesForCategories
import models.GiftGuidesReturn
import models.Profile

/**
 * Process-wide cache of the profiles and gift guides the app has loaded. Entries expire
 * MEMORY_CACHE_DURATION after they were stored (their memoryCacheExpire); skinny entries (without
 * product details) are kept apart from full ones.
 */
class MemoryCache {

    /**
     * A profile has one entry whether it is skinny or full; skinnyProfileIds marks the ids whose
     * stored entry is skinny.
     */
    private val profiles = mutableMapOf<String, Profile>()
    private val skinnyProfileIds = mutableSetOf<String>()
    private val profileGroups = mutableMapOf<String, MutableList<String>>()
    /**
     * Separate maps, so one collection id can hold a full guide and a skinny guide at the same
     * time.
     */
    private val giftGuides = mutableMapOf<String, GiftGuide>()
    private val skinnyGiftGuides = mutableMapOf<String, GiftGuide>()
    /**
     * The last category grouping, kept per isSkinny flag.
     */
    private val categories = mutableMapOf<Boolean, List<GiftGuideForCategory>>()

    private fun now() = System.currentTimeMillis()

    private fun expiry() = now() + MEMORY_CACHE_DURATION

    @Synchronized
    fun addProfile(profile: Profile, addToProfileGroup: Boolean, isSkinny: Boolean = false) {
        val id = profile.id?.takeIf { it.isNotBlank() } ?: return
        profile.memoryCacheExpire = expiry()
        profiles[id] = profile
        // Storing a skinny profile over a full one replaces it, so full reads for that id miss
        // until a full profile is stored again.
        if (isSkinny) skinnyProfileIds.add(id) else skinnyProfileIds.remove(id)
        if (addToProfileGroup) {
            // Ids are appended only once, so the group keeps the order in which they were first
            // added.
            val group = profileGroups.getOrPut(profile.rsAccountId.toString()) { mutableListOf() }
            if (id !in group) group.add(id)
        }
    }

    /**
     * Each profile takes the lock on its own, so a reader may see only part of the list added.
     */
    fun addProfiles(profiles: List<Profile>) = profiles.forEach { addProfile(it, addToProfileGroup = true) }

    /**
     * The profile with profileId, or when profileId is blank the first profile of the account. A
     * skinny entry does not answer a request for a full one.
     */
    @Synchronized
    fun fetchProfile(rsAccountId: String, profileId: String, isSkinny: Boolean): Profile? {
        // For example, a blank profileId with group [a, b] looks up a, and an unknown account
        // gives null; a skinny read accepts either kind of entry.
        val id = profileId.ifBlank { profileGroups[rsAccountId]?.firstOrNull() } ?: return null
        val profile = profiles[id]?.takeIf { it.memoryCacheExpire > now() } ?: return null
        if (!isSkinny && id in skinnyProfileIds) return null
        return profile
    }

    /** The unexpired profiles of the account, in the order they were added. */
    @Synchronized
    fun fetchProfiles(rsAccountId: String): List<Profile> =
        profileGroups[rsAccountId].orEmpty().mapNotNull { id -> profiles[id]?.takeIf { it.memoryCacheExpire > now() } }

    /**
     * Caches a full gift guide; an influencer's guide is also put on its cached profile.
     */
    @Synchronized
    fun addGiftGuide(giftGuide: GiftGuide, isInfluencer: Boolean) {
        val id = giftGuide.collectionId?.takeIf { it.isNotBlank() } ?: return
        giftGuide.memoryCacheExpire = expiry()
        giftGuides[id] = giftGuide
        if (isInfluencer) {
            // Only a profile that is already cached with a guide list changes: the older copy with
            // this id is replaced, not duplicated.
            profiles[giftGuide.profileId.orEmpty()]?.giftGuides?.let { list ->
                list.removeAll { it.collectionId == id }
                list.add(giftGuide)
            }
        }
    }

    @Synchronized
    fun addGiftGuides(giftGuides: List<GiftGuide>, isSkinny: Boolean) {
        giftGuides.forEach { giftGuide ->
            val id = giftGuide.collectionId?.takeIf { it.isNotBlank() } ?: return@forEach
            giftGuide.memoryCacheExpire = expiry()
            if (isSkinny) skinnyGiftGuides[id] = giftGuide else this.giftGuides[id] = giftGuide
        }
    }

    /** A cached full guide; a skinny one (cover photos in place of products) does not answer, like fetchProfile's. */
    @Synchronized
    fun fetchGiftGuide(collectionId: String): GiftGuide? =
        giftGuides[collectionId]?.takeIf { it.memoryCacheExpire > now() }

    /** The cached guides whose audience is the category. */
    @Synchronized
    fun fetchAllGiftGuides(category: GiftGuideCategory, isSkinny: Boolean): MutableList<GiftGuide> {
        val source = if (isSkinny) skinnyGiftGuides else giftGuides
        return source.values.filter {
            // Matches the audience against the category key; each call returns a new list that the
            // caller may change.
            it.memoryCacheExpire > now() && it.attributes?.audience == category.key
        }.toMutableList()
    }

    /** The guides by category that processGiftGuides built last, while they are fresh. */
    @Synchronized
    fun fetchGiftGuidesForCategories(isSkinny: Boolean): List<GiftGuideForCategory> =
        categories[isSkinny].orEmpty().filter { it.memoryCacheExpire > now() }

    /**
     * Joins each guide of a gift guides response to its profile and categories, loads its products,
     * caches it and groups the guides by their audience category.
     */
    suspend fun processGiftGuides(
        giftGuidesReturn: GiftGuidesReturn,
        isSkinny: Boolean,
        useCacheFeatureFlag: Boolean
    ): GiftGuidesForCategories {
        // The insertion order keeps categories in the order their first guide appears; for
        // example, audiences A, B, A give group A with two guides, then group B.
        val byCategory = linkedMapOf<String, GiftGuideForCategory>()
        giftGuidesReturn.giftGuides.orEmpty().forEach { giftGuide ->
            giftGuidesReturn.profiles?.firstOrNull { it.id == giftGuide.profileId }?.let { giftGuide.profile = it }
            giftGuide.setAttributesCategories()
            // fetchProducts suspends, so this method is not locked as a whole; each add and the
            // final write take the lock instead.
            giftGuide.fetchProducts(isSkinny, useCacheFeatureFlag)
            addGiftGuides(listOf(giftGuide), isSkinny)
            val category = giftGuide.audience
            // A null key groups under the empty string, and a group's expiry is set when the group
            // is first created.
            byCategory.getOrPut(category.key.orEmpty()) {
                GiftGuideForCategory(category = category, memoryCacheExpire = expiry())
            }.giftGuides.add(giftGuide)
        }
        val list = byCategory.values.toList()
        synchronized(this) { categories[isSkinny] = list }
        return GiftGuidesForCategories(list)
    }

    /** Forgets one profile, so its next read goes to the server. */
    @Synchronized
    fun removeProfile(id: String) {
        profiles.remove(id)
        skinnyProfileIds.remove(id)
        // The id is removed from every group, but its gift guides stay cached.
        profileGroups.values.forEach { it.remove(id) }
    }

    @Synchronized
    fun clear() {
        profiles.clear()
        skinnyProfileIds.clear()
        profileGroups.clear()
        giftGuides.clear()
        skinnyGiftGuides.clear()
        categories.clear()
    }

    /**
     * MEMORY_CACHE_DURATION works out to 1,800,000 ms.
     */
    companion object {
        /** How long a cached entry stays fresh: 30 minutes. */
        const val MEMORY_CACHE_DURATION = 30 * 60 * 1000L

        @JvmStatic
        val generalMemoryCache = MemoryCache()

        /** Caches a loaded profile with its gift guides; every type lands in the general cache. */
        @JvmStatic
        fun updateMemoryCache(profile: Profile, memoryCacheType: MemoryCacheType, isSkinny: Boolean) {
            // The profile joins its account group, and its guides are copied to a list and stored
            // with the same skinny flag.
            generalMemoryCache.addProfile(profile, addToProfileGroup = true, isSkinny = isSkinny)
            generalMemoryCache.addGiftGuides(profile.giftGuides.toList(), isSkinny)
        }

        @JvmStatic
        fun clearAll() = generalMemoryCache.clear()
    }
}
