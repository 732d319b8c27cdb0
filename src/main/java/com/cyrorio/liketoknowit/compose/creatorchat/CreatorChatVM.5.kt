/*
 * Keeps a snapshot-observed list of ChatMessage items and a Posts client from Koin, with a
 * nullable String token and a Boolean flag.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CreatorChatVM : KoinComponent {

    companion object {
    }
    
    val messages: SnapshotStateList<ChatMessage> = mutableStateListOf()
    /**
     * get() resolves Posts from Koin when the object is built, so Posts must already be
     * registered.
     */
    private val postsApi: Posts = get()
    private var nextToken: String? = null
    private var hasMorePages = false

}
