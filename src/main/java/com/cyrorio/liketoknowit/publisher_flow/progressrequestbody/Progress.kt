package com.cyrorio.liketoknowit.publisher_flow.progressrequestbody

import androidx.compose.runtime.MutableFloatState
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessItemViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Progress of one upload; the state holds the percentage (0 to 100).
 */
class Progress(
    val entity: UploadEntity,
    val progressStateFlow: MutableStateFlow<MutableFloatState>
) {
    /** The posts-in-process row of this upload (title, hero image), made when the list first shows it. */
    val itemViewModel: PostsInProcessItemViewModel by lazy { PostsInProcessItemViewModel(this) }
}
