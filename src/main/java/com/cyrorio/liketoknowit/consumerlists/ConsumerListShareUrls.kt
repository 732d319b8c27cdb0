package com.cyrorio.liketoknowit.consumerlists

/**
 * Canonical public URLs for user-facing consumer list shares.
 */
object ConsumerListShareUrls {
    private const val SHOP_LTK_LIST_BASE = "https://www.shopltk.com/lists/"

    fun shopLtkListUrl(listId: String): String? {
        // Blank or whitespace-only ids return null rather than the bare base URL.
        if (listId.isBlank()) return null
        return SHOP_LTK_LIST_BASE + listId
    }
}
