/*
 * Keeps a stack of search strings: add pushes one, pop drops the newest, and getCurrentItem reads
 * the newest.
 */
package models.flows.searchflow

class SearchHistory {

    val items: MutableList<String> = mutableListOf()

    fun getCurrentItem(): String {
        // On an empty list last() throws, so an empty string is returned instead.
        return try {
            items.last()
        } catch (e: Exception) {
            ""
        }
    }

    fun add(text: String) {
        items.add(text)
    }

    fun pop() {
        if (items.size > 0) items.removeAt(items.lastIndex)
    }

    fun clear() {
        items.clear()
    }
}
