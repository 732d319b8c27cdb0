package com.cyrorio.liketoknowit.compose.publishers.editprofile

import kotlinx.coroutines.CoroutineScope

/** A coroutine block run by launch/withContext (a suspend CoroutineScope.() -> Unit). */
typealias SuspendFn = suspend (CoroutineScope) -> Unit

/** A suspend callback without arguments (the save flow's onDone steps). */
typealias SuspendFn0 = suspend () -> Unit
