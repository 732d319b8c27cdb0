/*
 * Adapts a per-Interest key function to an index-based one using items[index].
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.Interest

class InterestGroupRowKeyLambda(private val key: (Interest) -> Any, private val items: List<Interest>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
