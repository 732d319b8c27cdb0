/*
 * The extensions here hand mutable copies of each page's lists to ProfileBlocker.blockerFilter and
 * return new pages through copy, leaving the receiver untouched. For V2 pages, ids and
 * embeddedProfiles are filtered separately.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import models.brands.response.follows.ConsumerV1ConnectionPage
import models.brands.response.follows.ConsumerV2ConnectionPage

fun ConsumerV1ConnectionPage.filterBlocked(): ConsumerV1ConnectionPage =
    copy(nodes = nodes.toMutableList().apply {
        ProfileBlocker.blockerFilter(this) { it.consumerBlockerId() }
    })

/** Returns the .ids and .embeddedProfiles fields, eliminating blocked users */
fun ConsumerV2ConnectionPage.filterBlocked(): ConsumerV2ConnectionPage =
    copy(
        ids = ids.toMutableList().apply {
            // Each raw id string is its own key.
            ProfileBlocker.blockerFilter(this) { it }
        },
        embeddedProfiles = embeddedProfiles.toMutableList().apply {
            ProfileBlocker.blockerFilter(this) { it.consumerBlockerId() }
        }
    )
