/*
 * Decides how the daily edit chat opens and then opens it. openDailyEditChat picks a route, fills
 * in a display state when none is given, and logs the open. It then stashes a deeplink on
 * GenChatViewModel for that route and navigates to the GenChat screen last.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatViewModel
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import java.time.Instant

// Reopens the status's thread when it has one, otherwise starts a new conversation.
internal fun dailyEditOpeningRoute(
    status: DailyEditStatus?,
    prompt: String,
    display: String,
): DailyEditChatRoute {
    // A null status or a null normalizedThreadId becomes "", and an empty id falls through to a
    // new conversation.
    val threadId = status?.normalizedThreadId.orEmpty()
    return if (threadId.isNotEmpty()) {
        DailyEditChatRoute.ExistingThread(threadId = threadId)
    } else {
        DailyEditChatRoute.NewConversation(
            prompt = prompt,
            display = display,
        )
    }
}

internal fun openDailyEditChat(
    status: DailyEditStatus?,
    prompt: String,
    display: String,
    entryPoint: DailyEditEntryPoint,
    displayState: DailyEditDisplayState? = null,
) {
    val route = dailyEditOpeningRoute(
        status = status,
        prompt = prompt,
        display = display,
    )
    // isLoading is fixed to false, so a derived state reflects the status and current
    // time alone.
    val resolvedDisplayState = displayState ?: resolveDailyEditDisplayState(
        isLoading = false,
        status = status,
        at = Instant.now(),
    )
    // Logged before stashing and navigating, with the route and state just derived.
    DailyEditEventing.logOpened(
        entryPoint = entryPoint,
        route = route,
        displayState = resolvedDisplayState,
    )

    when (route) {
        is DailyEditChatRoute.NewConversation -> {
            // The stashed prompt is sent once the chat opens.
            GenChatViewModel.stashDeeplinkForNextLaunch(
                startNewConversation = true,
                prompt = route.prompt,
                display = route.display,
            )
        }

        is DailyEditChatRoute.ExistingThread -> {
            // Unlike the new-conversation branch, no display text is passed here.
            GenChatViewModel.stashDeeplinkForNextLaunch(
                startNewConversation = false,
                prompt = null,
                threadId = route.threadId,
            )
        }
    }

    // Comes after the stash so the deeplink is in place when GenChat opens.
    Backstack.navigateTo(Screen.GenChat())
}
