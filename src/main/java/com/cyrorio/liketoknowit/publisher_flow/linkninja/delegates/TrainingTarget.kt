/*
 * Selects which kind of page element startTraining asks the creator to tap.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates

/** What the creator points out on a retailer's product page. */
enum class TrainingTarget {
    NAME,
    PRICE,
    IMAGE
}
