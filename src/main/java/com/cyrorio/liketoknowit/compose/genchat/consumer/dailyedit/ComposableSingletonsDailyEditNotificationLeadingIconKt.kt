/*
 * Renders DailyEditNotificationLeadingIcon with the first argument false, once with a sample
 * status and once with none.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.runtime.Composable
import java.time.Instant

internal val countdownNotificationLeadingIcon: @Composable () -> Unit = {
        DailyEditNotificationLeadingIcon(
            false,
            status = DailyEditStatus(
                "thread-123",
                Instant.now().plusSeconds(3 * 60 * 60),
            ),
        )
    }

internal val noStatusNotificationLeadingIcon: @Composable () -> Unit = {
        DailyEditNotificationLeadingIcon(false, status = null)
    }
