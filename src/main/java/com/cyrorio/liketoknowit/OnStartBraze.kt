/*
 * Waits until Braze is ready, fetches its content cards, then derives the unread message count
 * from them.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.braze.RsBrazeManager

suspend fun onStartBraze() {
    RsBrazeManager.awaitReady()
    val contentCards = RsBrazeManager.fetchBrazeContentCards()
    RsBrazeManager.calculateUnreadMessageCount(contentCards)
}
