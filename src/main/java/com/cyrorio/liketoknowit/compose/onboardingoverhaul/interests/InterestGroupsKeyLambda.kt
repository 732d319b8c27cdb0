/*
 * Adapts a per-InterestGroup key function to an index-based one using items[index].
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import models.interests.InterestGroup

class InterestGroupsKeyLambda(private val key: (InterestGroup) -> Any, private val items: List<InterestGroup>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
