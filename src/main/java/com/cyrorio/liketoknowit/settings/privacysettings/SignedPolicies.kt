/*
 * Holds three Gson-mapped policy acceptance flags; the derived accepted property reads true only
 * when all three are true, and setting it writes the same value to every flag.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SignedPolicies(
    @SerializedName("cookie") @JvmField var cookiePolicy: Boolean = false,
    @SerializedName("privacy") @JvmField var privacyPolicy: Boolean = false,
    @SerializedName("tos") @JvmField var termsOfService: Boolean = false
) : Serializable {
        
    var accepted: Boolean
        get() = cookiePolicy && privacyPolicy && termsOfService
        set(all) {
            cookiePolicy = all
            privacyPolicy = all
            termsOfService = all
        }
}
