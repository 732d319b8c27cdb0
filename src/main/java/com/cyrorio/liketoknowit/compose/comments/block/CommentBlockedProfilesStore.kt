package com.cyrorio.liketoknowit.compose.comments.block

import android.content.Context
import android.content.SharedPreferences
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Per-user blocked-profile id set used to hide comments / threaded replies
 * whose commenter (or whose parent comment's commenter) is blocked by the
 * current user.
 *
 * Backed by [android.content.SharedPreferences] under the key
 * `"ltk_profile_user_block_list_key_${currentUserId}"`.
 * Values are stored as a JSON object of `commenterId -> blockedAtMillis`.
 */
object CommentBlockedProfilesStore {

    /**
     * All users' block lists share this one preferences file, each under its own per-user key.
     */
    private const val PREFS_NAME = "ltk_comment_blocked_profiles"
    private const val KEY_PREFIX = "ltk_profile_user_block_list_key_"

    private val prefs: SharedPreferences
        get() = RsApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun storageKey(currentUserId: String): String = "$KEY_PREFIX$currentUserId"

    /**
     * An absent, blank or unparseable stored value yields an empty map, so a corrupt entry reads
     * as nobody blocked. A non-numeric value becomes 0.
     */
    private fun readMap(currentUserId: String): MutableMap<String, Long> {
        val raw = prefs.getString(storageKey(currentUserId), null).orEmpty()
        if (raw.isBlank()) return mutableMapOf()
        return runCatching {
            val json = JSONObject(raw)
            buildMap<String, Long> {
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    put(key, json.optLong(key, 0L))
                }
            }.toMutableMap()
        }.getOrElse { mutableMapOf() }
    }

    private fun writeMap(currentUserId: String, map: Map<String, Long>) {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, value)
        }
        prefs.edit().putString(storageKey(currentUserId), json.toString()).apply()
        // The in-memory flow is updated after the write, so observers and isBlocked see the change
        // at once.
        stateFlow(currentUserId).value = map.keys.toSet()
    }

    private val flows = ConcurrentHashMap<String, MutableStateFlow<Set<String>>>()

    /**
     * One flow per user, loaded from preferences on first use only. Later reads come from memory,
     * and only writeMap changes them.
     */
    private fun stateFlow(currentUserId: String): MutableStateFlow<Set<String>> =
        flows.computeIfAbsent(currentUserId) {
            MutableStateFlow(readMap(it).keys.toSet())
        }

    /** Reactive view of the current blocked id set for [currentUserId]. */
    fun observe(currentUserId: String): StateFlow<Set<String>> =
        stateFlow(currentUserId).asStateFlow()

    /** Snapshot of the blocked id set. */
    fun blockedIds(currentUserId: String): Set<String> =
        if (currentUserId.isBlank()) emptySet() else stateFlow(currentUserId).value

    fun isBlocked(currentUserId: String, commenterUserId: String?): Boolean {
        // A blank current user or a null/blank commenter is never treated as blocked.
        if (currentUserId.isBlank() || commenterUserId.isNullOrBlank()) return false
        return stateFlow(currentUserId).value.contains(commenterUserId)
    }

    fun block(currentUserId: String, commenterUserId: String) {
        if (currentUserId.isBlank() || commenterUserId.isBlank()) return
        // The map is re-read from preferences rather than from the flow, so the write starts from
        // the stored set. Blocking an already blocked id only refreshes its timestamp.
        val map = readMap(currentUserId)
        map[commenterUserId] = System.currentTimeMillis()
        writeMap(currentUserId, map)
    }

    /**
     * Drops every comment whose own `commenterId` is in the block set, OR
     * whose parent comment's `commenterId` is in the block set, OR whose
     * `parentCommentId` refers to a comment id not present in [comments].
     */
    fun filterComments(currentUserId: String, comments: List<CommentWithAuthor>): List<CommentWithAuthor> {
        val blocked = blockedIds(currentUserId)
        // With nothing blocked the list is returned unchanged, and replies to comments absent from
        // the list are kept too.
        if (blocked.isEmpty()) return comments
        val byId = comments.associateBy { it.comment.id }
        return comments.filter { item ->
            val authorBlocked = item.comment.commenterId?.let { it in blocked } == true
            val rootId = item.comment.parentCommentId
            val root = if (rootId != null) byId[rootId] else null
            // A reply whose parent id is set but not found in the list is dropped, e.g. a reply to
            // a blocked parent filtered out in an earlier pass. A blank parent id counts as
            // top-level.
            val rootMissing = !rootId.isNullOrBlank() && root == null
            val threadAuthorBlocked =
                root?.comment?.commenterId?.let { it in blocked } == true
            !authorBlocked && !threadAuthorBlocked && !rootMissing
        }
    }
}
