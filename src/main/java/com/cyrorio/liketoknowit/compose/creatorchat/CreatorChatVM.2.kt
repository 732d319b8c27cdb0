/*
 * Holds chat state for one profile id: a Compose-observed message list and error fields, plus
 * private paging fields.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.koin.core.component.KoinComponent

internal class CreatorChatVM(val profileId: String) : KoinComponent {

    val messages = mutableStateListOf<ChatMessage>()
    /**
     * These are plain fields rather than Compose state, so changing them triggers no
     * recomposition.
     */
    private var nextToken: String? = null
    private var hasMorePages = false
    var hasError by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

}
