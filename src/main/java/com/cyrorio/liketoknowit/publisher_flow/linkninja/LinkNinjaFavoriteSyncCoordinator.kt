/*
 * Expands product ids into the alternate spellings used to query and match favorites, and runs a
 * two-state sync around one favorites fetch. beginSync turns the ids into a FetchFavorites action
 * and moves to Syncing. A result passed to handleFavoritesResult while Syncing resolves to the
 * first favorite whose id variants overlap the current product's, and the state returns to Idle.
 * Ids count as legacy when they are prefixed, colon-qualified or 32 hex characters, and only those
 * are expanded; other ids pass through trimmed.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import common.extensions.KotlinExtensions.getFullyStrippedLegacyId
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.getUnstrippedLegacyId
import common.extensions.KotlinExtensions.nullIfBlank

class LinkNinjaFavoriteSyncCoordinator {
    /**
     * Flattens each id's query candidates and drops repeats across ids; null or blank ids add
     * nothing.
     */
    fun expandProductIdsForMatching(vararg productIds: String?): List<String> {
        return productIds
            .flatMap { productIdQueryCandidates(it) }
            .distinct()
    }

    private sealed interface State {
        data object Idle : State
        data object Syncing : State
    }

    /**
     * Only beginSync sets Syncing, and every path through handleSyncResult resets it to Idle.
     */
    private var state: State = State.Idle

    fun beginSync(productIds: List<String>): LinkNinjaFavoriteSyncAction {
        val apiProductIds = favoriteProductIdsForApiQuery(productIds)
        // When every input is blank there is nothing to query, so the fetch is skipped and any
        // pending sync is cleared.
        if (apiProductIds.isEmpty()) {
            state = State.Idle
            return LinkNinjaFavoriteSyncAction.NoOp
        }

        state = State.Syncing
        return LinkNinjaFavoriteSyncAction.FetchFavorites(apiProductIds)
    }

    fun handleFavoritesResult(
        isSuccessful: Boolean,
        favorites: List<Favorite>,
        currentProductIds: List<String>
    ): LinkNinjaFavoriteSyncAction {
        // The two states differ only on failure: Idle returns NoOp, while Syncing applies a null
        // favorite.
        return when (state) {
            State.Idle -> {
                if (!isSuccessful) LinkNinjaFavoriteSyncAction.NoOp
                else LinkNinjaFavoriteSyncAction.ApplyFavorite(
                    findMatchingFavorite(currentProductIds, favorites)
                )
            }

            State.Syncing -> {
                handleSyncResult(
                    isSuccessful = isSuccessful,
                    favorites = favorites,
                    currentProductIds = currentProductIds
                )
            }
        }
    }

    /**
     * Both sides are lowercased, so comparison is case-insensitive; ties go to the earliest
     * favorite in list order, and an empty favorites list yields null.
     */
    internal fun findMatchingFavorite(
        currentProductIds: List<String>,
        favorites: List<Favorite>
    ): Favorite? {
        val productMatchCandidates = currentProductIds
            .flatMapTo(mutableSetOf()) { productIdMatchCandidates(it) }

        return favorites.firstOrNull { favorite ->
            favoriteMatchesAnyProductId(
                favorite = favorite,
                productMatchCandidates = productMatchCandidates
            )
        }
    }

    private fun handleSyncResult(
        isSuccessful: Boolean,
        favorites: List<Favorite>,
        currentProductIds: List<String>
    ): LinkNinjaFavoriteSyncAction {
        if (!isSuccessful) {
            state = State.Idle
            return LinkNinjaFavoriteSyncAction.ApplyFavorite(null)
        }

        val matchingFavorite = findMatchingFavorite(currentProductIds, favorites)
        if (matchingFavorite != null) {
            state = State.Idle
            return LinkNinjaFavoriteSyncAction.ApplyFavorite(matchingFavorite)
        }

        state = State.Idle
        return LinkNinjaFavoriteSyncAction.ApplyFavorite(null)
    }

    /**
     * Example: "abc:2" has base "abc" and is legacy because of its colon, giving "abc:2", "abc"
     * and "n_abc" once the repeated "abc:2" is removed.
     */
    private fun productIdQueryCandidates(productId: String?): List<String> {
        val rawProductId = productId.nullIfBlank()?.trim() ?: return emptyList()
        // Only the first matching branch applies, so "n_abc:2" keeps its colon and yields the base
        // "abc:2".
        val baseProductId = when {
            rawProductId.startsWith("n_") -> rawProductId.removePrefix("n_")
            rawProductId.contains(':') -> rawProductId.substringBefore(':')
            else -> rawProductId
        }.nullIfBlank() ?: return listOf(rawProductId)

        return if (isLegacyProductId(rawProductId, baseProductId)) {
            listOf(
                rawProductId,
                baseProductId,
                "$baseProductId$LEGACY_PRODUCT_ID_SUFFIX",
                "$LEGACY_PRODUCT_ID_PREFIX$baseProductId"
            ).distinct()
        } else {
            listOf(rawProductId)
        }
    }

    /**
     * Adds the lowercase form of each candidate and of the three legacy-id extension results,
     * skipping blank ones, so favorites and products compare in one normalized space.
     */
    private fun productIdMatchCandidates(productId: String): Set<String> {
        return productIdQueryCandidates(productId)
            .flatMapTo(mutableSetOf()) { candidate ->
                buildList {
                    add(candidate.lowercase())
                    candidate.getUnstrippedLegacyId().nullIfBlank()?.lowercase()?.let(::add)
                    candidate.getStrippedLegacyId().nullIfBlank()?.lowercase()?.let(::add)
                    candidate.getFullyStrippedLegacyId().nullIfBlank()?.lowercase()?.let(::add)
                }
            }
    }

    private fun favoriteProductIdsForApiQuery(productIds: List<String>): List<String> {
        return productIds
            .flatMap { productId -> favoriteProductIdsForApiQuery(productId) }
            .distinct()
    }

    /**
     * Unlike the match candidates, this strips both the prefix and the colon part and never emits
     * the prefixed form: "n_abc:2" becomes "abc:2" and "abc". Non-legacy ids are sent trimmed and
     * otherwise unchanged.
     */
    private fun favoriteProductIdsForApiQuery(productId: String?): List<String> {
        val rawProductId = productId.nullIfBlank()?.trim() ?: return emptyList()
        val strippedProductId = rawProductId.removePrefix("n_")
        val baseProductId = strippedProductId.substringBefore(':')
        return if (isLegacyProductId(rawProductId, baseProductId)) {
            listOf(
                strippedProductId,
                baseProductId,
                "$baseProductId$LEGACY_PRODUCT_ID_SUFFIX"
            ).filter(String::isNotBlank).distinct()
        } else {
            listOf(rawProductId)
        }
    }

    private fun favoriteMatchesAnyProductId(
        favorite: Favorite,
        productMatchCandidates: Set<String>
    ): Boolean {
        return productIdMatchCandidates(favorite.productId).any { candidate ->
            productMatchCandidates.contains(candidate)
        }
    }

    private fun isLegacyProductId(
        rawProductId: String,
        baseProductId: String
    ): Boolean {
        // Any one of the three tests is enough; the regex checks the base, so a bare 32-character
        // hex id counts as legacy without a prefix or colon.
        return rawProductId.startsWith(LEGACY_PRODUCT_ID_PREFIX) ||
                rawProductId.contains(':') ||
                LEGACY_BASE_PRODUCT_ID_REGEX.matches(baseProductId)
    }

    companion object {
        private val LEGACY_BASE_PRODUCT_ID_REGEX = Regex("^[0-9a-fA-F]{32}$")
    }
}

/**
 * Prefix and suffix shared by both candidate builders; the suffix is appended to the base id.
 */
private const val LEGACY_PRODUCT_ID_PREFIX = "n_"
private const val LEGACY_PRODUCT_ID_SUFFIX = ":2"
