/*
 * Shows an empty view and, on first creation only, launches the system photo picker for images and
 * videos. When the picker returns, deliver looks up the content type and posts the URI and type as
 * one fragment result on the host activity's fragment manager. The listener must therefore be
 * registered there under RESULT_KEY.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Lets the creator pick the photo or video of a post. The pick (or [EMPTY_URI] when nothing was
 * picked) and its content type are handed to the create-post screen as the activity's fragment
 * result [RESULT_KEY].
 */
class MediaChooserFragment : Fragment() {

    /**
     * Registered at construction, because the result API requires registration before the fragment
     * starts. A cancelled pick arrives as null and becomes EMPTY_URI.
     */
    private val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        deliver(uri ?: EMPTY_URI)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the pending pick's result is redelivered, so launching again would open
        // a second picker.
        if (savedInstanceState == null) {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
        }
    }

    private fun deliver(uri: Uri) {
        // A result that arrives after the fragment has left its activity is dropped.
        val activity = activity ?: return
        val contentType = if (uri == EMPTY_URI) null else activity.contentResolver.getType(uri)
        activity.supportFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(URI_KEY to uri, CONTENT_TYPE_KEY to contentType)
        )
    }

    companion object {
        /** Stands for "no media" wherever the posting flow keeps a media location. */
        @JvmField
        val EMPTY_URI: Uri = Uri.EMPTY

        const val RESULT_KEY = "RESULT_KEY"
        const val URI_KEY = "URI_KEY"
        const val CONTENT_TYPE_KEY = "MEDIA_CHOOSER_CONTENT_TYPE_KEY"

        fun newInstance() = MediaChooserFragment()
    }
}
