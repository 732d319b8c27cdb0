package com.cyrorio.liketoknowit.video.ui

// Default content type of a grid item: none.
object ShopThisPostExactProductsNoContentType : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Void? = null
}
