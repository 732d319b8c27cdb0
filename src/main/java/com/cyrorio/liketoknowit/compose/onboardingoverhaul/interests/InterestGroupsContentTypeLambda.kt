/*
 * Adapts a per-InterestGroup content-type function to an index-based one by looking up
 * items[index].
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.InterestGroup

class InterestGroupsContentTypeLambda(private val contentType: (InterestGroup) -> Any?, private val items: List<InterestGroup>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
