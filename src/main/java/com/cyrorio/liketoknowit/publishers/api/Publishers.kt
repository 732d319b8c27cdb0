/*
 * Gson writes the profiles key straight into the backing list. Every read goes through the
 * profiles getter, which strips blocked creators before the list is mapped to publishers.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.google.gson.annotations.SerializedName

/**
 * Creator profiles asked for by id; blocked creators are left out on every read.
 */
class Publishers {
    @SerializedName("profiles")
    private var _profiles: MutableList<ProfileLegacy>? = null

    /**
     * blockerFilter removes entries in place, so each read also drops blocked entries from the
     * backing list for good. The setter copies its input, so a caller's list is never changed.
     */
    var profiles: List<ProfileLegacy>?
        get() = _profiles?.blockerFilter { it.id }
        set(value) {
            _profiles = value?.toMutableList()
        }

    /** One publisher per unblocked profile. */
    val publishers: List<Publisher>
        get() = profiles.orEmpty().map { Publisher(it) }
}
