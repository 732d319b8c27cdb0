package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace

/**
 * Reason the following-tab loading spinner was cleared. Each reason maps to a
 * distinct [ColdLaunchTrace.Phase] so the trace shows which exit path fired.
 */
enum class SpinnerClearReason(val coldLaunchPhase: ColdLaunchTrace.Phase) {
    /** Data loaded before any force-clear fired. */
    HAPPY_PATH(ColdLaunchTrace.Phase.FOLLOWING_SPINNER_CLEARED_HAPPY_PATH),

    /** The 10-second force-clear fired. */
    FORCE_CLEAR_10S(ColdLaunchTrace.Phase.FOLLOWING_SPINNER_FORCE_CLEAR_10S),

    /** The extended force-clear fired. */
    FORCE_CLEAR_EXTENDED(ColdLaunchTrace.Phase.FOLLOWING_SPINNER_FORCE_CLEAR_EXTENDED),

    /** The 30-second force-clear fired with no data. */
    FORCE_CLEAR_30S_NO_DATA(ColdLaunchTrace.Phase.FOLLOWING_SPINNER_FORCE_CLEAR_30S_NO_DATA)
}
