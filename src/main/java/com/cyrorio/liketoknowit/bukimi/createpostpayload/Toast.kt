/*
 * Serializable message and style pair whose two fields are nullable and default to null.
 */
package com.cyrorio.liketoknowit.bukimi.createpostpayload

import kotlinx.serialization.Serializable

@Serializable
data class Toast(
    var message: String? = null,
    var style: String? = null
)
