/*
 * Gson target for one page of follows: the follow rows, the profiles they point at, and the "meta"
 * object, each left null when its key is absent.
 */
package com.cyrorio.liketoknowit.publishers.followers.api.model

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.google.gson.annotations.SerializedName

/**
 * A page of follows together with the followed profiles.
 */
class Followers {
    @SerializedName("follows")
    var followers: List<Follower>? = null

    @SerializedName("profiles")
    var profiles: List<ProfileLegacy?>? = null

    @SerializedName("meta")
    var meta: Meta? = null
}
