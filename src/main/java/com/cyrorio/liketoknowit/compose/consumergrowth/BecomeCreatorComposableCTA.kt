/*
 * Renders the become-a-creator call to action. onCtaClick opens BecomeInfluencerActivity with an
 * explicit intent from the context it is given.
 */
package com.cyrorio.liketoknowit.compose.consumergrowth

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.settings.becomeinfluencer.BecomeInfluencerActivity

/**
 * The shopper's call to become a creator (menu row): a picture, the pitch and a Learn more
 * button that opens the become-a-creator screen.
 */
@Composable
fun BecomeCreatorComposableCTA() {
    ComposableSingletonsBecomeCreatorComposableCTAKt.`lambda$2048844324`()
}

/** Learn more: the become-a-creator screen, as the menu's own row opens it. */
internal fun onCtaClick(context: Context) {
    // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws, so
    // callers should pass an activity context.
    context.startActivity(Intent(context, BecomeInfluencerActivity::class.java))
}
