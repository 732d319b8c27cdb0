/*
 * Gson fills this reply from JSON, and the nested enum's SerializedName values map the server's
 * status strings onto its constants.
 */
package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * Whether an e-mail belongs to an account: [status] decides sign-up against sign-in, [details]
 * says how the account can sign in ("password", "recently" used, "open" for sign-up).
 */
class AuthEmailStatus(
    @SerializedName("status") val status: AuthEmailType? = null,
    @SerializedName("details") val details: String? = null
) {
    /**
     * An unknown status string leaves status null, because Gson's enum adapter finds no matching
     * constant.
     */
    enum class AuthEmailType {
        @SerializedName("new_user") NEW_USER,
        @SerializedName("existing_user") EXISTING_USER
    }
}
