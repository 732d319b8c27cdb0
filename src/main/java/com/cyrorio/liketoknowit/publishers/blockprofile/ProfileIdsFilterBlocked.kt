package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.publishers.api.ProfileIds

/** The ids of a creator search without the blocked creators; no answer gives no ids. */
fun ProfileIds?.filterBlocked(): ProfileIds =
    ProfileIds((this?.ids ?: emptyArray()).filterNot { ProfileBlocker.isBlocked(it) }.toTypedArray())
