/*
 * Turns a JSON posts search response into a list of SearchPostsHit objects and publishes it
 * through a StateFlow. parsePosts first records the page, hit count and page count, then hands the
 * hits to processHits, on the IO scope unless running a unit test. clearList publishes a single
 * marker hit with clearList set. If queued calls remain, it also sets the queue's clearedIgnore
 * flag so that processHits discards the next result.
 */
package models.flows.searchpostslistflow

import common.CoroutineScope
import common.Repo
import common.extensions.KotlinExtensions.unwrapInt
import common.format
import models.flows.searchflow.SearchFlow
import models.flows.searchflow.SearchPostCallQueue
import models.flows.updatingdataflow.UpdatingDataFlow
import models.searchservice.posts.SearchPostsHit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SearchPostsListFlow : UpdatingDataFlow(), KoinComponent {

    val repo: Repo by inject()
    val searchPostCallQueue = SearchPostCallQueue()

    fun clearList() {
        // The flag is set only while calls are pending; with an empty queue, a later result is
        // still shown.
        if (searchPostCallQueue.calls.isNotEmpty())
            searchPostCallQueue.clearedIgnore = true
        SearchFlow.searchPostsListFlow.updateCount(0)
        val clearListHit = SearchPostsHit()
        clearListHit.clearList = true
        updateData(listOf(clearListHit))
    }

    private val _mutablePostListStateFlow: MutableStateFlow<List<SearchPostsHit>> =
        MutableStateFlow(listOf())
    val dataStateFlow: StateFlow<List<SearchPostsHit>> = _mutablePostListStateFlow.asStateFlow()

    fun updateData(newPostList: List<SearchPostsHit>) {
        _mutablePostListStateFlow.value = newPostList
    }

    fun processHits(jsonObject: JsonObject) {
        val outputOps: MutableList<SearchPostsHit> = mutableListOf()
        try {
            jsonObject["hits"]?.jsonArray?.let {
                it.forEach { el ->
                    try {
                        outputOps.add(format.decodeFromString(el.jsonObject.toString()))
                    } catch (e: Throwable) {
                    }
                }
            }
        } catch (e: Throwable) {
        }
        // A result that arrives after clearList is dropped once: the flag resets and the hit count
        // becomes 0, so the cleared list stays empty.
        if (!searchPostCallQueue.clearedIgnore) {
            updateData(outputOps)
            setFlowNbHits(jsonObject["nbHits"]?.jsonPrimitive?.unwrapInt() ?: 0)
        } else {
            searchPostCallQueue.clearedIgnore = false
            setFlowNbHits(0)
        }
    }


    fun parsePosts(jsonObject: JsonObject, isUnitTest: Boolean = false) {
        try {
            setFlowPage(jsonObject["page"]?.jsonPrimitive?.unwrapInt() ?: 0)
            setFlowNbHits(jsonObject["nbHits"]?.jsonPrimitive?.unwrapInt() ?: 0)
            // Only the first page (page 0) sets the overall count.
            if (getFlowPage() == 0) {
                SearchFlow.searchPostsListFlow.updateCount(getFlowNbHits())
            }
            setFlowNbPages(jsonObject["nbPages"]?.jsonPrimitive?.unwrapInt() ?: 0)
        } catch (e: Exception) {
        }
        if (isUnitTest) {
            processHits(jsonObject)
        } else {
            // Outside tests the hits are decoded on the IO scope, so dataStateFlow updates after
            // parsePosts returns.
            CoroutineScope.ioScope.launch {
                processHits(jsonObject)
            }
        }
    }
}
