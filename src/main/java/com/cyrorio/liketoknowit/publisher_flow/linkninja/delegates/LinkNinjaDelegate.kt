package com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates

/**
 * The retailer browser that teaches itself where a site shows a product's image, name and price.
 */
interface LinkNinjaDelegate {
    fun stopTraining()
}
