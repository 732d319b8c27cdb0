package com.cyrorio.liketoknowit.influencercarousel.delegates

import com.cyrorio.liketoknowit.notify.NotifyType

/**
 * Told when a list's data changed: what kind of change, the sizes before and after and the new
 * data (null when the load failed).
 */
interface NotifyDelegate {
    fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?)
}
