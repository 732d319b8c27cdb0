/*
 * Opens a CreatorWebViewFragment for the web posting flow, passing the event's post id and
 * JSON-serialized post payload as arguments. Once the fragment is created, it gets a leave
 * callback that goes back through the app back stack. The home activity keeps a weak reference to
 * it, and the soft keyboard is hidden.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.CreatorWebViewFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StartWPFEvent
import com.cyrorio.liketoknowit.utilities.UIUtilities

import java.lang.ref.WeakReference

object StartWebPostingFlow {
    fun IHomeActivity.startWebPostingFlow(event: StartWPFEvent) {
        callWebViewInfluencer(event)
    }

    private fun callWebViewInfluencer(event: StartWPFEvent) {
        RsApplication.appBase.homeActivityLet { homeActivity ->
            val bukimiCreatePostPayload = event.bukimiCreatePostPayload
            // This is null when the event has no payload, so the bundle then holds a null value
            // under the payload key.
            val bukimiCreatePostJsonString = bukimiCreatePostPayload?.toJsonString()
            // A missing post id is passed as an empty string.
            KotlinExtensions.showComposableFragment<CreatorWebViewFragment>(
                args = bundleOf(
                    "KEY_INTENT_EXTRA_POST_ID" to (event.postId ?: ""),
                    "KEY_BUKIMI_EVENT_POST_PAYLOAD" to bukimiCreatePostJsonString,
                ),
                onFragmentCreated = { fragment, _ ->
                    fragment.leaveCallback = {
                        Backstack.onAppBack()
                    }
                    RsApplication.appBase.homeActivity?.creatorWebViewFragment =
                        WeakReference(fragment)
                    UIUtilities.hideSoftInputForView(homeActivity)
                }
            )
            // This is logged right after the fragment is requested and does not wait for
            // onFragmentCreated.
            Eventing.logEventAction("/publish/start")
        }
    }
}
