/*
 * Holds a profile id and a coroutine scope, and as a KoinComponent can fetch Koin dependencies.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent

class CreatorChatVM(
    val profileId: String,
    private val vmScope: CoroutineScope,
) : KoinComponent {
    companion object
}
