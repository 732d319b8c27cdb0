/*
 * Tells listeners whether a product was just wished or unwished.
 */
package models

/**
 * What happened to a wish, as Wishes.onWishEvent reports it.
 */
enum class WishEventType {
    WISHED, UNWISHED
}
