package com.cyrorio.liketoknowit.publisher_flow.progressrequestbody

import androidx.compose.runtime.MutableFloatState
import com.cyrorio.liketoknowit.app.UploadEntity
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Progress of one upload; the state holds the percentage (0 to 100).
 */
class Progress(
    val entity: UploadEntity,
    val progressStateFlow: MutableStateFlow<MutableFloatState>
)
