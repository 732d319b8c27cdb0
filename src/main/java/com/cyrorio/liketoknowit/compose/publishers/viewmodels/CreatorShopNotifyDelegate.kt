/*
 * Supplies a NotifyDelegate whose single override does nothing and keeps no state between calls.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType

/**
 * No-op `NotifyDelegate`: change notifications are ignored.
 */
class CreatorShopNotifyDelegate : NotifyDelegate {
    /**
     * A null data list and any pair of sizes are accepted without checks.
     */
    override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: List<Any>?) = Unit
}
