/*
 * Replaces the sample's nodes with a filtered mutable copy, keyed by each node's id, and returns
 * the same mutated object.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import models.brands.response.follows.sample.BrandFollowerSample

/** Filters the models.brands.response.follows.sample.BrandFollowerSample by profile ID */
fun BrandFollowerSample.filterBlocked(): BrandFollowerSample {
    // A null nodes list stays null, and a null node passes a null key.
    nodes = nodes?.toMutableList()?.apply {
        ProfileBlocker.blockerFilter(this) { it?.id }
    }
    return this
}
