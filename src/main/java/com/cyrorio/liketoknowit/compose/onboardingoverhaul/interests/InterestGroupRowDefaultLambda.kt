/*
 * Maps every Interest to null, giving no per-item content type.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.Interest

object InterestGroupRowDefaultLambda : (Interest) -> Nothing? {
    override fun invoke(it: Interest): Nothing? = null
}
