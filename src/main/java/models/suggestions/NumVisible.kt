package models.suggestions

import kotlinx.serialization.Serializable

@Serializable
data class NumVisible(val numVisible: Int, val thumbnailSize: Int) {

    companion object {

        // Shrinks the thumbnail in steps of 10 until at least two tiles (plus one) fit the parent width.
        fun calcNumVisible(parentLayoutWidth: Int, productThumbnailSizeInt: Int, minCount: Int): NumVisible {
            var tiles = 0
            var productThumbnailSizeInt = productThumbnailSizeInt
            // Loops until tiles is at least 2: width 300 from size 120 tries 120, 110, 100, then
            // returns size 90.
            while (tiles < 2) {
                tiles = parentLayoutWidth / productThumbnailSizeInt - 1
                productThumbnailSizeInt -= 10
            }
            // Capped at minCount.
            val count = Math.min(tiles, minCount)
            return NumVisible(count, productThumbnailSizeInt)
        }
    }
}
