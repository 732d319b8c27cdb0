/*
 * Reports a details fetch failure to the callback; a null callback makes this a no-op.
 */
package com.cyrorio.liketoknowit.discover.model

internal fun fetchProductDetailsFailure(callback: GetProductsCallback?) {
    callback?.onFailure()
}
