package com.cyrorio.liketoknowit.publisher_flow.performance.model

import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk

/**
 * One LTK's row of the creator's performance list: its commission (in [currency]), counts, hero
 * image and publication date (the day at midnight in [dateMillis], the moment in
 * [dateTimeMillis]).
 */
data class LtkStatModel(
    var ltk: LtkDataLtk?,
    val commission: String,
    val currency: String,
    val clicks: Int,
    val itemsSold: Int,
    val likes: Int,
    var ltkId: String,
    val sales: Int,
    val heroImage: String?,
    val published: String,
    val dateMillis: Long,
    val dateTimeMillis: Long
) {
    /** The media of the LTK (its video), if it has one. */
    val mediaObjects: List<MediaObject>
        get() = listOfNotNull(ltk?.mediaObject)
}
