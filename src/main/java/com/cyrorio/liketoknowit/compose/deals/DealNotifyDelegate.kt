/*
 * Callback through which DealsViewModel's deal and product fetches report list size changes and
 * their data.
 */
package com.cyrorio.liketoknowit.compose.deals

import com.cyrorio.liketoknowit.notify.NotifyType

/** Told when a deals or product variants fetch changes its data: how, the sizes before and after, and the data. */
interface DealNotifyDelegate {
    fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?)
}
