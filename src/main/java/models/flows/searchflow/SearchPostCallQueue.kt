package models.flows.searchflow

class SearchPostCallQueue {

    val calls: MutableList<SearchPostQueueItem> = mutableListOf()
    // set when the list is cleared while calls are still pending, so the next result is dropped
    var clearedIgnore: Boolean = false

    fun addCall(call: SearchPostQueueItem) {
        calls.add(call)
    }

    /**
     * Takes the most recently added call, so the queue is last-in first-out.
     */
    fun nextCall(): SearchPostQueueItem? {
        calls.lastOrNull()?.let {
            calls.remove(it)
            return it
        }
        return null
    }

    fun clear() {
        calls.clear()
    }
}
