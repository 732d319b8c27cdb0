/*
 * Wraps a LtksMainDelta with fields set after construction; timestamp stays 0 until assigned.
 */
package com.cyrorio.liketoknowit.discover.api.model

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class LtksMainDeltaResponse(val ltksMainDelta: LtksMainDelta) {
    var wishCollectionId: String? = null
    var ltksWithPublisher: List<LtkWithPublisher>? = null
    var timestamp: Long = 0
}
