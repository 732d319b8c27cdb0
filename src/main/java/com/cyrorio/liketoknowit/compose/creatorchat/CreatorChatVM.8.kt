/*
 * Holds chat state for one profile: its id, a coroutine scope, an observable message list, and two
 * mutable paging fields.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent

internal class CreatorChatVM(
    private val profileId: String,
    private val vmScope: CoroutineScope,
    private val messages: SnapshotStateList<ChatMessage>,
) : KoinComponent {
    /**
     * Starts null; any caller may reassign it.
     */
    var nextToken: String? = null
    var hasMorePages: Boolean = true
}
