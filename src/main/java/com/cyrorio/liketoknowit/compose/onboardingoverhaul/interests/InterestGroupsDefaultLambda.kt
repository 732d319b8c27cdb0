/*
 * Maps every InterestGroup to null, giving no per-group content type.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.InterestGroup

object InterestGroupsDefaultLambda : (InterestGroup) -> Nothing? {
    override fun invoke(it: InterestGroup): Nothing? = null
}
