/*
 * Adapts a plain callback to NotifyDelegate. It passes on each change's data list and ignores the
 * change type and both sizes.
 */
package com.cyrorio.liketoknowit.compose.page

import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType

/** A NotifyDelegate that hands the data of every change to runWhenDone. */
fun notify(runWhenDone: (List<Any?>) -> Unit): NotifyDelegate = object : NotifyDelegate {
    override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: List<Any?>) {
        runWhenDone(data)
    }
}
