/*
 * Builds a content-picker intent from the web page's file-chooser parameters and launches it
 * through a result launcher registered on the hosting activity's registry under one fixed key. The
 * callback posts the result code and Intent to MainBus as a ChooserResultsEvent. Each call
 * replaces the previous launcher, so one callback is live at a time.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.chooser

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient.FileChooserParams
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ChooserResultsEvent
import com.cyrorio.liketoknowit.utilities.MainBus

/**
 * Opens the system picker for the photo or video of a web post and posts the outcome as a
 * [ChooserResultsEvent] on the main bus.
 */
class VideoImageChooser(private val context: Context) {

    /**
     * Null until the first showChooser call, then the newest registered launcher; it is never
     * unregistered outside showChooser.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null

    /** Opens the picker for the types the page accepts ([params]), images and videos by default. */
    fun showChooser(params: FileChooserParams?) {
        // Returns without launching or posting anything when the activity obtained from the
        // context is not a ComponentActivity.
        val activity = KotlinExtensions.getActivity(context) as? ComponentActivity ?: return
        val accepted = params?.acceptTypes?.filter { it.isNotBlank() }.orEmpty()
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, if (accepted.isEmpty()) arrayOf("image/*", "video/*") else accepted.toTypedArray())
            // Multiple selection only for MODE_OPEN_MULTIPLE; a null params gives single
            // selection.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params?.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
        }
        // Drops the earlier call's callback before registering again under the same key, so only
        // the newest launcher posts a result.
        launcher?.unregister()
        launcher = activity.activityResultRegistry.register(
            REGISTRY_KEY,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            MainBus.sBus.post(ChooserResultsEvent(result.data, result.resultCode))
        }.also { it.launch(intent) }
    }

    companion object {
        private const val REGISTRY_KEY = "creator_web_video_image_chooser"
    }
}
