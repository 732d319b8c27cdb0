package com.cyrorio.liketoknowit.compose.cart

/**
 * Bus event: the delete button of a cart was tapped; asks to confirm deleting the selected cart
 * (LTKShoppingCartDataVM.selectedCart is set before it is posted).
 */
class CartDeleteConfirmationEvent
