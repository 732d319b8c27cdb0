/*
 * Serializable mention record whose three fields are all nullable and default to null.
 */
package com.cyrorio.liketoknowit.bukimi.createpostpayload

import kotlinx.serialization.Serializable

@Serializable
data class Mention(
    var handle: String? = null,
    var profileId: String? = null,
    var profileType: String? = null
)
