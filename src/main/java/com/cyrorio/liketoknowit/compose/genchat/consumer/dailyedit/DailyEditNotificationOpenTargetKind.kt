package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

/** Kind of [DailyEditNotificationOpenTarget], with its raw string value. */
internal enum class DailyEditNotificationOpenTargetKind(val rawValue: String) {
    /**
     * Raw values are the strings stored or sent, so renaming them breaks existing data.
     */
    GenChat("gen_chat"),
    Deeplink("deeplink"),
}
