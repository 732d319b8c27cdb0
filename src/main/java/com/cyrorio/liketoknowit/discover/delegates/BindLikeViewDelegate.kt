/*
 * Lets a post row redraw its like state after a like or unlike without a full rebind.
 */
package com.cyrorio.liketoknowit.discover.delegates

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/** A row showing an LTK's like badge: redraws the badge after the LTK was liked or unliked. */
interface BindLikeViewDelegate {
    fun bindLikeView(ltkWithPublisher: LtkWithPublisher)
}
