package com.cyrorio.liketoknowit.compose.discover

import com.braze.models.cards.Card

/**
 * Null clears the topics (an empty list), so observers can see them cleared.
 */
private fun setTrendingTopics(vm: DiscoverDataVM,  data: List<Card>?){
    vm.v2DiscoverTrendingTopics.value = data.orEmpty()
}
