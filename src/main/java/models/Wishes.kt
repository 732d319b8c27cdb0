/*
 * Keeps a serializable, in-memory list of wishes that is loaded from an injected Repo and edited
 * one wish at a time. Adds and removes report through the onWishEvent callback. While the list is
 * null, the add, remove and update calls store nothing and lookups return null or false.
 */
package models

import common.Repo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Wishes(
    var wishes: MutableList<Wish>? = null
) : KoinComponent {

    private val repo by inject<Repo>()

    /**
     * Transient keeps the callback out of serialized form; the default ignores every event.
     */
    @Transient
    var onWishEvent: ((WishEventType, Wish) -> Unit) = { _: WishEventType, _: Wish -> }

    fun updateWishes(wishes: MutableList<Wish>) {
        // Copies into the existing list instead of replacing it, so a null list stays null.
        with(this.wishes) {
            this?.clear()
            this?.addAll(wishes)
        }

    }

    fun addWish(wish: Wish) {
        if (!hasWish(wish.productId)) {
            wishes?.add(wish)
        }
        // WISHED fires even when a wish with that productId already existed and nothing was added.
        onWishEvent(WishEventType.WISHED, wish)
    }

    // Returns true when the repo delivered data and the list was replaced.
    suspend fun fetchWishes(useCacheFeatureFlag: Boolean): Boolean {
        return (repo.fetchWishes(useCacheFeatureFlag).data?.let { newWishes ->
            wishes = newWishes.toMutableList()
            true
        } ?: false)
    }

    fun hasWish(ltkProductId: String): Boolean {
        with(wishes?.filter { wish -> wish.productId == ltkProductId }) {
            return (!isNullOrEmpty())
        }
    }

    fun removeWish(wish: Wish) {
        wishes?.let {
            // Matches by id, not productId; only the first match is removed and reported.
            val subWishes = it.filter { wish2 -> (wish2.id == wish.id) }
            if (subWishes.isNotEmpty()) {
                it.remove(subWishes[0])
                onWishEvent(WishEventType.UNWISHED, subWishes[0])
            }
        }
    }

    fun getWishByLtkProductId(ltkProductId: String): List<Wish>? {
        return wishes?.filter { wish -> wish.productId == ltkProductId }
    }

    fun removeWishByLtkProductId(ltkProductId: String) {
        wishes?.filter { wish -> wish.productId == ltkProductId }
            ?.let {
                // If two wishes share the productId, one call removes only the first.
                if (it.size > 0) {
                    val wish = it[0]
                    wishes?.remove(wish)
                    onWishEvent(WishEventType.UNWISHED, wish)
                }
            }
    }

}
