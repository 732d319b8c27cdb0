/*
 * Contract between the training screens and the page browser: startTraining reports each tapped
 * element as Data until stopTraining is called, and pageImages reports the page's images.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates

import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data

/**
 * The retailer browser that teaches itself where a site shows a product's image, name and price.
 */
interface LinkNinjaDelegate {
    /**
     * Lets the creator tap the element of the page that shows [target]; [onPicked] gets what it
     * shows and its CSS selector, on the main thread, for every tap until [stopTraining].
     */
    fun startTraining(target: TrainingTarget, onPicked: (Data) -> Unit)

    fun stopTraining()

    /** The larger images of the page with their CSS selectors, on the main thread. */
    fun pageImages(onResult: (List<Data>) -> Unit)
}
