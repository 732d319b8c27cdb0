package com.cyrorio.liketoknowit.consumerlists.api

/** Entity type for saved items used in API. */
object ListItemEntityType {
    /**
     * Wire values sent as entity_type in request bodies.
     */
    const val POST = "E_POST"
    const val PRODUCT = "E_PRODUCT"
}
