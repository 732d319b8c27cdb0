/*
 * An implementer keeps the LTK to be shared, or null when there is none.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance.delegates

import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk

/**
 * Holds the LTK the creator is sharing.
 */
interface LtkToShareDelegate {
    var ltkToShare: LtkDataLtk?
}
