/*
 * Passed as a bus event or, being Serializable, inside a Bundle; any of the three fields may be
 * null.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.publishers.model.Publisher
import java.io.Serializable

/**
 * Bus event and screen argument: show the gift guides of [publisher] (or, without a publisher,
 * all gift guides) under [title] and [description].
 */
class AlternatePublisherData(
    val publisher: Publisher? = null,
    val title: String? = null,
    val description: String? = null,
) : Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    companion object {
        private const val serialVersionUID = 1L
    }
}
