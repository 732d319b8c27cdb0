/*
 * Names the three kinds of item a favorite button saves.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

/** What a favorite button saves: a product (a wish), a post (a like) or an onboarding pick. */
enum class FavoriteType {
    PRODUCT,
    POST,
    ONBOARDING,
}
