/*
 * Holds one scheduled post: its LTK data, a hash, its products, an image and a formatted date,
 * alongside a scheduled time and a current time.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProduct
import java.time.LocalDateTime

/**
 * Each time default calls LocalDateTime.now() separately, so the two defaults can differ slightly.
 */
data class Appointment(
        var ltk: LtkDataLtk = LtkDataLtk(),
        val hash: String = "",
        var products: List<LtkProduct> = listOf(),
        val scheduledDateTime: LocalDateTime = LocalDateTime.now(),
        val currentDateTime: LocalDateTime = LocalDateTime.now(),
        var image: String = "",
        val formattedDate: String = ""
)
