/*
 * Gson target keeping only the +non_branch_link entry of the parameters.
 */
package com.cyrorio.liketoknowit.api

import com.google.gson.annotations.SerializedName

/** Branch referring parameters of a non-Branch link: the link itself. */
class BranchDelta {
    @SerializedName("+non_branch_link")
    var url: String? = null
}
