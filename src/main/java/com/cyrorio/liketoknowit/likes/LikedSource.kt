/*
 * Five fixed origins, each paired with the lowercase string recorded for it.
 */
package com.cyrorio.liketoknowit.likes

/**
 * Where in the app an LTK was liked, for tracking; [source] is the value the like event sends.
 */
enum class LikedSource(val source: String) {
    FEED("feed"),
    DISCOVER("discover"),
    LTK("ltk"),
    ONBOARDING("onboarding"),
    OTHER("other"),
}
