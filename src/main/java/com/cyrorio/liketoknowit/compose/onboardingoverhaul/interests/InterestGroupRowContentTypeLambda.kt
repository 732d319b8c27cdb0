/*
 * Adapts a per-Interest content-type function to an index-based one by looking up items[index].
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.Interest

class InterestGroupRowContentTypeLambda(private val contentType: (Interest) -> Any?, private val items: List<Interest>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
