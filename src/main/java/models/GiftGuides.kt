/*
 * Keeps an in-memory list of gift guides keyed by collectionId, plus a memoryCacheExpire number,
 * and round-trips both through the shared JSON format. Callers look guides up by collectionId,
 * clear the list, or merge fetched guides into it.
 */
package models

import common.getFormat
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuides constructor( var list: MutableList<GiftGuide> = arrayListOf(),
                              var memoryCacheExpire : Int = 0) : KoinComponent {
    fun toJsonString() :  String {
        return getFormat().encodeToString( serializer(), this )
    }

    fun fromJsonString( jsonString: String) {
        val tmp = getFormat().decodeFromString<GiftGuides>( serializer(), jsonString )
        this.list = tmp.list
        this.memoryCacheExpire = tmp.memoryCacheExpire
    }

    /**
     * Returns the backing list itself, so later merges or clears show through it.
     */
    fun fetchAllGiftGuides(): List<GiftGuide> = this.list

    /**
     * Linear scan that returns the first guide with an equal collectionId, or null if none
     * matches.
     */
    fun fetchGiftGuide(collectionId: String): GiftGuide? {
        var retVal: GiftGuide? = null
        for (gg in this.list) {
            if (gg.collectionId == collectionId) {
                retVal = gg
                break
            }
        }
        return retVal
    }

    fun clearGiftGuides() {
        this.list.clear()
    }

    /**
     * For each incoming guide, the first existing entry with the same collectionId is dropped and
     * the new one is appended. For example, [A1, B] merged with [A2] becomes [B, A2].
     */
    fun addGiftGuides(giftGuides: List<GiftGuide>) {
        for (gg in giftGuides) {
            var foundMatch: GiftGuide? = null
            for (og in this.list) {
                if (og.collectionId == gg.collectionId) {
                    foundMatch = og
                    break
                }
            }
            if (foundMatch != null) {
                // replace with the fetched
                this.list.remove( foundMatch )
            }
            this.list.add( gg )
        }
    }

}
