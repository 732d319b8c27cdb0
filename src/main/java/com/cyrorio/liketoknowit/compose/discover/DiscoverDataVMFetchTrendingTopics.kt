package com.cyrorio.liketoknowit.compose.discover

import com.braze.models.cards.Card

/**
 * Null is passed through unchanged, so observers can see the topics cleared.
 */
private fun setTrendingTopics(vm: DiscoverDataVM,  data: List<Card>?){
    vm.v2DiscoverTrendingTopics.value = data
}
