package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

@Composable
fun GenChatPostCard(postId: String) {
    val repository: LtksRepository = koinInject()
    val cache: GenChatEntityCache = koinInject()
    val cachedPost = cache.getPost(postId)

    // The cached post is the initial value, so a cached post shows at once with no spinner. The
    // producer reruns whenever postId changes.
    val postState by produceState<LtkWithPublisher?>(
        initialValue = cachedPost,
        key1 = postId,
        producer = {
            // Only fetch when the post isn't cached yet
            if (cache.getPost(postId) == null) {
                // The load runs on the IO dispatcher so the repository call stays off the main
                // thread.
                val loaded = withContext(Dispatchers.IO) { loadGenChatPost(repository, postId, cache) }
                value = loaded
            }
        }
    )

    if (postState == null) {
        // The spinner box is 180dp, the same width as the card, so the layout keeps its width when
        // the post arrives.
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        return
    }

    Column(
        modifier = Modifier
            .width(180.dp)
            .padding(vertical = 4.dp)
    ) {
        // A delegated property cannot be smart-cast, so the null check above does not carry over
        // and `!!` is needed.
        GenChatPostThumbnail(postState!!)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatCreatorProfileRow(postState!!)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatViewPostButton(postState!!)
    }
}
