package com.cyrorio.liketoknowit.compose.cart

/**
 * Bus event: a cart was deleted (carts, items and badge are already updated when it is posted).
 */
class CartDeletionEvent
