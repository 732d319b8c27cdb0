/*
 * Reports whether loading an LTK's products worked, through one of two no-argument calls.
 */
package com.cyrorio.liketoknowit.discover.model

/**
 * Told when the products of an LTK have been loaded, or could not be.
 */
interface GetProductsCallback {
    fun onSuccess()
    fun onFailure()
}
