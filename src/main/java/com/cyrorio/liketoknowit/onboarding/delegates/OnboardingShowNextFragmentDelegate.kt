/*
 * Callback that advances onboarding to the next fragment with the answers gathered so far. Every
 * argument defaults to null or empty, so a step passes only the fields it collected.
 */
package com.cyrorio.liketoknowit.onboarding.delegates

interface OnboardingShowNextFragmentDelegate {
    fun showNextFragment(age: Int? = null,
                         categoryIds: Array<String> = arrayOf(),
                         categoryNames: Array<String> = arrayOf(),
                         gender: String? = null,
                         genderIdList: List<String> = emptyList(),
                         genderNameList: List<String> = emptyList())
}
