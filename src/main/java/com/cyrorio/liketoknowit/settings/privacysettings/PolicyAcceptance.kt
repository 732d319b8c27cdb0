package com.cyrorio.liketoknowit.settings.privacysettings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The policies (cookie, privacy, terms of service) the user has signed, as the signed policies
 * endpoint returns them: {"signed_policies": {"cookie": .., "privacy": .., "tos": ..}}.
 */
class PolicyAcceptance(
    @SerializedName("signed_policies") var signedPolicies: SignedPolicies? = SignedPolicies()
) : Serializable
