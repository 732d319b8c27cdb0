/*
 * Shows a top-anchored popup telling the user that one or more posts finished publishing, attached
 * to the latest activity. showMessage inflates the layout and copies the posts into shared state,
 * which the private helpers then read to set the image, tap, close and window styling. The
 * dialogAlreadyDisplaying flag blocks a second popup until this one is dismissed, closed, tapped
 * or its host is destroyed. A tap either returns the posts to a delegate activity as a result or
 * posts a navigation event on the bus.
 */
package com.cyrorio.liketoknowit.publisher_flow.polling

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.databinding.VideoPollingCompleteDialogBinding
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.InfluencerDelegate
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

import timber.log.Timber

class VideoPollingDialog : KoinComponent {
    /**
     * While true, showMessage returns at once; every dismissal path sets it back to false.
     */
    private var dialogAlreadyDisplaying: Boolean = false

    private val posts = mutableListOf<LtkWithPublisher>()

    /**
     * Replaced on each showMessage call; the helpers below read it, so they only work after
     * showMessage has inflated it.
     */
    private lateinit var binding: VideoPollingCompleteDialogBinding

    fun showMessage(posts: List<LtkWithPublisher>) {
        try {
            Timber.d("poll: showMessage(alreadyDisplaying? $dialogAlreadyDisplaying)")
            // An empty list shows nothing, so navigate's posts[0] always exists.
            if (dialogAlreadyDisplaying || posts.isEmpty()) {
                return
            }
            val activity = RsApplication.appBase.getLatestActivity() ?: return
            val decorView =
                activity.findViewById<ViewGroup>(android.R.id.content) ?: return

            binding = VideoPollingCompleteDialogBinding.inflate(
                LayoutInflater.from(decorView.context)
            )

            // Two or more posts get the plural title with no body text; exactly one gets the
            // singular title with the body shown.
            if (posts.size > 1) {
                binding.tvVideoPollingDialogTitle.text = decorView.context.getString(
                    R.string.all_posts_published_successfully
                )
                binding.tvVideoPollingDialogBody.visibility = View.GONE
            } else {
                binding.tvVideoPollingDialogTitle.text = decorView.context.getString(
                    R.string.post_published_successfully
                )
                binding.tvVideoPollingDialogBody.visibility = View.VISIBLE
            }

            // Refreshed before any listener is wired, since setContent and the tap handler read
            // this copy.
            this.posts.clear()
            this.posts.addAll(posts)

            val dialog = createDialog(binding.root)
            setContent(binding.root)
            setOnTapListener(dialog, binding.root)
            setOnCloseListener(dialog, binding.root)
            setBackgroundAttrs(dialog)
            dialog.setOnDismissListener { dialogAlreadyDisplaying = false }
            (decorView.context as? LifecycleOwner)?.lifecycle?.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing) {
                        dialog.dismiss()
                        dialogAlreadyDisplaying = false
                    }
                }
            )
            // The flag is set only after show succeeds; if anything above throws, the catch logs
            // it and the flag stays false.
            dialog.show()
            dialogAlreadyDisplaying = true
        } catch (e: Exception) {
            Timber.e(e, "Unable to show video polling dialog")
        }
    }

    /**
     * A transparent window background means only the inflated layout is drawn, and the window is
     * pinned to the top of the screen.
     */
    private fun setBackgroundAttrs(dialog: AlertDialog) {
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        dialog.window?.attributes?.gravity = Gravity.TOP
    }

    private fun setContent(view: View) {
        val ivVideoPollingDialogImage = binding.ivVideoPollingDialogImage

        // Takes the first post with a non-blank hero image, so a first post without one does not
        // leave the card without an image.
        val imageId = posts
            .firstOrNull { !it.ltk?.heroImage.isNullOrBlank() }?.ltk?.heroImage
        val imageUrl = imageId?.let { RsGlideUrl.getGlideUrl(it, it) }

        if (imageUrl == null) {
            RsGlide.load(Glide.with(view.context), R.drawable.ltk_image_placeholder)
                .centerCrop()
                .dontAnimate()
                .into(ivVideoPollingDialogImage)
        } else {
            // The image is center-cropped first and then rounded with a 24 px radius, so the
            // corners apply to the cropped frame; the placeholder path gets no rounding.
            RsGlide.load(
                Glide.with(view.context),
                imageUrl,
                null
            )
                .placeholder(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .dontAnimate()
                .into(ivVideoPollingDialogImage)
        }
    }

    private fun createDialog(view: View): AlertDialog {
        val builder = AlertDialog.Builder(view.context)
        val dialog = builder.create()
        dialog.setView(view, 0, 0, 0, 0)
        // Not cancelable, so back or an outside tap cannot dismiss it; dismissal or the host
        // activity's destruction clears dialogAlreadyDisplaying.
        dialog.setCancelable(false)
        return dialog
    }

    private fun setOnTapListener(dialog: AlertDialog, view: View) {
        val root = binding.root
        root.setOnClickListener {
            dialogAlreadyDisplaying = false

            // A delegate host gets the posts back as JSON under POSTS_KEY with result code 298 and
            // finishes instead of navigating.
            if (root.context is InfluencerDelegate) {
                val activity = root.context as? FragmentActivity
                val resultIntent = Intent()
                resultIntent.putExtra(POSTS_KEY, GsonRs.gsonRs.toJson(posts))
                activity?.setResult(298, resultIntent)
                activity?.finish()
            } else {
                navigate(dialog, view)
            }
        }
    }

    private fun navigate(dialog: AlertDialog, view: View) {
        // Open the post detail or the publisher's profile
        val activity = view.context as? FragmentActivity
        // Without a FragmentActivity nothing happens and the dialog stays open.
        if (activity != null) {
            // Tied to the activity's lifecycle scope, so the block is dropped if the activity is
            // destroyed first.
            activity.lifecycleScope.launch {
                // One post opens that post; several open the first post's publisher, posting
                // nothing if it has none, yet the dialog is still dismissed.
                if (posts.size == 1) {
                    MainBus.sBus.post(LtkSelectedEvent(posts[0]))
                } else {
                    posts[0].publisher?.also { publisher ->
                        MainBus.sBus.post(PublisherSelectedEvent(publisher))
                    }
                }

                dialog.dismiss()
            }
        }
    }

    private fun setOnCloseListener(dialog: AlertDialog, view: View) {
        binding.ivVideoPollingDialogCloseButton.setOnClickListener {
            dialog.dismiss()
            dialogAlreadyDisplaying = false
        }
    }

    companion object {
        const val POSTS_KEY = "POSTS_KEY"
    }
}
