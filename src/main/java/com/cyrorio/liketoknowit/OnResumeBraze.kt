/*
 * Waits until Braze is ready, then prefetches consumer sales banners.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.braze.RsBrazeManager

suspend fun onResumeBraze() {
    RsBrazeManager.awaitReady()
    RsBrazeManager.prefetchConsumerSalesBannersIfNeeded()
}
