/*
 * Shrinks page sizes for low-data mode. Every call reads both a feature-flag snapshot and the
 * current network speed, so the result can differ between calls. Example: 25 on a slow connection
 * with the flag on gives 12, and 1 gives 1 because 0 is raised to 1.
 */
package com.cyrorio.liketoknowit.utilities.networking

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.featureflag.LowDataFlagSnapshot

/**
 * Page sizes for low-data mode: on a connection classified as slow, and while the low-data
 * pagination switch is on, pages are half as long so each arrives sooner.
 */
object LowDataPagination {

    /** [pageSize], or half of it (at least 1) on a slow connection. */
    fun halveIfSlow(pageSize: Int): Int =
        if (LowDataFlagSnapshot.lowDataPagination() &&
            CoilNetworkOptimizer.networkSpeed.value == CoilNetworkOptimizer.NetworkSpeed.SLOW
        ) {
            (pageSize / 2).coerceAtLeast(1)
        } else {
            pageSize
        }
}
