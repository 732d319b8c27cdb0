package api.comments

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * In-memory store of comment counts keyed by post id (trimmed and lowercased).
 */
class CommentCountStore {
    private val counts = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Per-post flow of the count; emits only when the value changes. */
    fun observe(postId: String): Flow<Int?> {
        val key = postId.trim().lowercase()
        // The key is normalized once here, so "Post1" and " post1 " observe the same entry.
        return counts.map { it[key] }.distinctUntilChanged()
    }

    fun get(postId: String): Int? = counts.value[postId.trim().lowercase()]

    fun set(postId: String, count: Int) {
        val key = postId.trim().lowercase()
        // A blank id would normalize to the empty key, so it is ignored rather than stored.
        if (key.isEmpty()) return
        // Returning the same map when the count is unchanged avoids a new value, so StateFlow
        // observers see no emission.
        counts.update { existing ->
            if (existing[key] == count) existing else existing + (key to count)
        }
    }

    /** Bulk merge; blank ids are skipped and the map is only replaced when a value changed. */
    fun setAll(entries: Map<String, Int>) {
        if (entries.isEmpty()) return
        counts.update { existing ->
            var changed = false
            // Copying lets every entry be applied inside one update call, giving observers a
            // single emission per batch.
            val next = existing.toMutableMap()
            for ((rawId, count) in entries) {
                val key = rawId.trim().lowercase()
                if (key.isEmpty()) continue
                if (next[key] != count) {
                    next[key] = count
                    changed = true
                }
            }
            // Keeping the existing map when nothing changed means no emission; e.g. merging {"A ":
            // 3} over {"a": 3} leaves the state untouched.
            if (changed) next else existing
        }
    }

    fun clear() {
        counts.value = emptyMap()
    }
}
