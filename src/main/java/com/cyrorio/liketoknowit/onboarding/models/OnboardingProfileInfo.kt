/*
 * Gson-mapped onboarding answers read from the JSON keys age, gender and categories. A field that
 * is not set stays null or empty.
 */
package com.cyrorio.liketoknowit.onboarding.models

import com.google.gson.annotations.SerializedName

class OnboardingProfileInfo(
        @SerializedName("age") val age: Int? = null,
        @SerializedName("gender") val gender: String? = null,
        @SerializedName("categories") val categories: Array<String> = arrayOf()
)
