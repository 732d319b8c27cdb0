/*
 * Shows a post-publish bottom sheet where the creator picks a social share target, copies the post
 * link and hero image, or closes. Choosing a target stores it on DraftDataViewModel, then
 * dismisses. Closing or hiding the sheet dismisses with finishActivity set. Only dismissals routed
 * through dismissBottomSheet report back to the injected DialogDismissedDelegate, from onDismiss.
 * ABTest.isCreatorWeb decides both the layout shown and whether the sheet is pinned full screen or
 * sized to its content.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.ShareLtkFragmentBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ShareTarget
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.video.VideoManager
import common.extensions.KotlinExtensions
import org.koin.android.ext.android.inject

/**
 * The delegate passed here is told once per flagged dismissal, with this fragment and whether the
 * host should finish.
 */
class ShareLtkFragment(
    private val dialogDismissedDelegate: DialogDismissedDelegate
) : BottomSheetDialogFragment() {
    private val trackingName = TRACKING_NAME
    private val toast by inject<ToastFactory>()
    private val draftDataViewModel by inject<DraftDataViewModel>()
    private val videoManager by inject<VideoManager>()
    private lateinit var binding: ShareLtkFragmentBinding
    lateinit var dialog: BottomSheetDialog
    private lateinit var shareTarget: ShareTarget
    /**
     * True only after the close button or hiding the sheet; choosing a share target leaves it
     * unchanged.
     */
    private var finishActivity: Boolean = false
    /**
     * Set only by dismissBottomSheet, so a dismissal that goes through plain dismiss() or the
     * system reaches onDismiss with this false and the delegate is not called.
     */
    private var notifyDelegateOnDismiss = false

    companion object {
        const val ARG_HERO_IMAGE_URL = "ARG_HERO_IMAGE_URI"
        const val ARG_MEDIA_TYPE = "ARG_MEDIA_TYPE"
        const val TRACKING_NAME = "/page/performance/share-ltk"

        fun newInstance(
            dialogDismissedDelegate: DialogDismissedDelegate,
            heroImageUri: String? = null,
            mediaType: String? = null
        ): ShareLtkFragment {
            // Null arguments are stored as empty strings; every reader passes the stored value
            // through nullIfBlank before using it.
            val args = Bundle(
                bundleOf(
                    ARG_HERO_IMAGE_URL to (heroImageUri ?: ""),
                    ARG_MEDIA_TYPE to (mediaType ?: "")
                )
            )

            return ShareLtkFragment(dialogDismissedDelegate).apply {
                arguments = args
            }
        }
    }

    /**
     * DialogFragment creates the dialog before calling onCreateView, so `dialog` is assigned by
     * the time setBottomSheet reads dialog.behavior.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        ViewTracking.setCurrentView(trackingName)
        Eventing.logEventAction(trackingName)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ShareLtkFragmentBinding.inflate(inflater, container, false)

        // Must follow inflate, because the full-screen path attaches its layout listener to
        // binding.root.
        setBottomSheet()
        setViews()
        setListeners()

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The flag is cleared before calling the delegate, so a repeated onDismiss cannot notify
        // it twice.
        if (notifyDelegateOnDismiss) {
            notifyDelegateOnDismiss = false
            dialogDismissedDelegate.dialogDismissed(this, finishActivity)
        }
    }

    private fun setViews() {
        // creator-web shows the compact share row, otherwise the scrolling layout
        with(binding) {
            if (ABTest.isCreatorWeb) {
                scrollview.visibility = View.GONE
                shareCreatorWeb.visibility = View.VISIBLE

                // The heading text is only replaced in the creator-web layout; the scrolling
                // layout keeps its inflated text.
                centerText.text = getString(R.string.promote_yhour_ltk_shop_on_social)
            } else {
                scrollview.visibility = View.VISIBLE
                shareCreatorWeb.visibility = View.GONE
            }
        }
    }

    /**
     * The image load and save finish asynchronously, so the clipboard work and toast happen later
     * inside the callback, or never if the fragment is detached by then.
     */
    private fun copyPostLinkToClipboard() {
        Eventing.logEventAction("/ltk/copied-link")

        loadImage { path, _ ->
            if (!isAdded) return@loadImage
            // With no hero image, or a failed media store insert, no URI clip is set, but the
            // caption copy below still runs.
            KotlinExtensions.nullIfBlank(path)?.let { imageUri ->
                copyUriToClipboard(Uri.parse(imageUri))
            }

            // Runs after the URI clip is set, in the same callback, whether or not an image was
            // saved.
            draftDataViewModel.copyCaptionToClipboard(requireContext()).replace("\n", "<br>")

            // newer Android versions show their own clipboard confirmation
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                // On Android 12L (API 32) and below a toast is shown; with no activity attached
                // the message falls back to an empty string.
                toast.showMessage(
                    activity?.getString(R.string.post_link_copied_to_your_clipboard) ?: ""
                )
            }
        }
    }

    /**
     * Calls runWhenDone once: with the saved image's path and bitmap on success, or with
     * nulls when there is no hero image URL or the media store insert fails. It is not called if
     * the fragment is no longer added when the image arrives. Glide loads asynchronously, so the
     * callback may run after this returns.
     */
    private fun loadImage(runWhenDone: (String?, Bitmap?) -> Unit) {
        KotlinExtensions.nullIfBlank(arguments?.getString(ARG_HERO_IMAGE_URL))?.let {
            // The bitmap is center-cropped and given 24px rounded corners before being saved.
            Glide.with(requireContext())
                .asBitmap()
                .load(it)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // A late Glide delivery after detach stops here, since getString and
                        // requireContext would throw without a host.
                        if (!isAdded) return
                        // The success callback passes the saved image's URI string together with
                        // the bitmap; the failure callback passes nulls.
                        MediaStoreUtilities.insertImage(
                            getString(R.string.ltk_hero_image_title),
                            resource,
                            requireContext(),
                            { uri -> runWhenDone(uri, resource) },
                            { runWhenDone(null, null) },
                        )
                    }
                })

            // This return keeps the fallback below from also firing while the asynchronous load is
            // pending.
            return
        }

        runWhenDone(null, null)
    }

    private fun copyUriToClipboard(uri: Uri) {
        // Gets a handle to the clipboard service.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // ClipData.newUri uses the content resolver to look up the URI's MIME type for the clip
        // description; with no activity attached, nothing is copied.
        clipboard?.setPrimaryClip(
            ClipData.newUri(
                requireContext().contentResolver,
                "LTKImgShare",
                uri
            )
        )
    }

    /**
     * Non-creator-web keeps the sheet pinned to full height; creator-web lets it size to its
     * content and treats hiding as closing.
     */
    private fun setBottomSheet() {
        if (!ABTest.isCreatorWeb) {
            keepBottomSheetFullScreen(
                binding.root, dialog.behavior
            )
        } else {
            keepBottomSheetPartialScreen(dialog.behavior)
        }
    }

    /**
     * Earliest time in epoch milliseconds at which the layout listener may re-apply full-screen
     * sizing.
     */
    private var treeObserverNextCheckMs = 0L

    private fun keepBottomSheetFullScreen(
        bottomSheet: View,
        behavior: BottomSheetBehavior<*>
    ) {
        bottomSheet.viewTreeObserver?.let {
            // The listener runs on every layout pass and stays registered, so it is throttled: a
            // pass at t=1000 sets the next check to 1500, a pass at 1200 is ignored, and one at
            // 1600 applies again. It does nothing while videoManager reports the app backgrounded.
            it.addOnGlobalLayoutListener {
                if (videoManager.isBackgrounded || System.currentTimeMillis() < treeObserverNextCheckMs) {
                    return@addOnGlobalLayoutListener
                }
                treeObserverNextCheckMs = System.currentTimeMillis() + 500
                // Full height, a peek height equal to the display height and the expanded state
                // together keep the sheet covering the screen even after a drag.
                bottomSheet.layoutParams.height = MATCH_PARENT
                behavior.setPeekHeight(resources.displayMetrics.heightPixels)
                behavior.state = STATE_EXPANDED
            }
        }
    }

    private fun keepBottomSheetPartialScreen(
        behavior: BottomSheetBehavior<*>
    ) {
        // With fit-to-contents, the expanded state is the content's own height rather than full
        // screen.
        behavior.isFitToContents = true
        behavior.state = STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(view: View, state: Int) {
                when (state) {
                    // Swiping the sheet hidden acts like the close button, so the delegate is told
                    // to finish.
                    STATE_HIDDEN -> {
                        finishActivity = true
                        dismissBottomSheet()
                    }
                }
            }

            override fun onSlide(view: View, yOffset: Float) {}
        })
    }

    private fun setListeners() {
        with(binding) {
            // Logged as the post-confirmation done action before dismissing.
            closeButton.setOnClickListener {
                Eventing.logEventAction("/publish/post-confirmation/done")
                finishActivity = true
                dismissBottomSheet()
            }

            // Each target has one button per layout; both buttons call the same handler, so
            // behavior does not depend on which layout is visible.
            instagramButton.setOnClickListener { shareInstagram() }
            instagramCreatorWeb.setOnClickListener { shareInstagram() }

            pinterestButton.setOnClickListener { sharePinterest() }
            pinterestCreatorWeb.setOnClickListener { sharePinterest() }

            facebookButton.setOnClickListener { shareFacebook() }
            facebookCreatorWeb.setOnClickListener { shareFacebook() }

            xButton.setOnClickListener { shareX() }
            xCreatorWeb.setOnClickListener { shareX() }

            snapchatButton.setOnClickListener { shareSnapchat() }
            snapchatCreatorWeb.setOnClickListener { shareSnapchat() }

            copyPostLinkButton.setOnClickListener { copyPostLinkToClipboard() }
        }
    }

    /**
     * The share-target page event is logged for every layout; creator-web also logs a share event
     * with the media type.
     */
    private fun emitEvents(shareTarget: ShareTarget) {
        EventTrackingManager.publisherFlowLogEventWithPage(
            "/publish/performance/share-target",
            shareTarget.name
        )
        // for creator-web, also emit an event that includes the media type
        if (ABTest.isCreatorWeb) {
            // A missing or blank media type argument is reported as "<unknown>".
            EventTrackingManager.webPostingFlowShare(
                "/publishing/share-post/share",
                shareTarget.name,
                KotlinExtensions.nullIfBlank(arguments?.getString(ARG_MEDIA_TYPE)) ?: "<unknown>"
            )
        }
    }

    /**
     * Every share handler follows the same order: log events, record the target, then
     * processShare, which reads the field set just before.
     */
    private fun shareInstagram() {
        emitEvents(ShareTarget.INSTAGRAM)
        shareTarget = ShareTarget.INSTAGRAM
        processShare()
    }

    private fun sharePinterest() {
        emitEvents(ShareTarget.PINTEREST)
        shareTarget = ShareTarget.PINTEREST
        processShare()
    }

    private fun shareFacebook() {
        emitEvents(ShareTarget.FACEBOOK)
        shareTarget = ShareTarget.FACEBOOK
        processShare()
    }

    private fun shareX() {
        emitEvents(ShareTarget.X)
        shareTarget = ShareTarget.X
        processShare()
    }

    private fun shareSnapchat() {
        emitEvents(ShareTarget.SNAPCHAT)
        shareTarget = ShareTarget.SNAPCHAT
        processShare()
    }


    /**
     * shareTarget is lateinit, so this must only run after a share handler has assigned it;
     * otherwise reading it throws.
     */
    private fun processShare() {
        // use whichever shareTarget was selected
        draftDataViewModel.shareTarget = shareTarget
        dismissBottomSheet()
    }

    /**
     * The flag must be set before dismiss(), because dismiss() leads to onDismiss, which checks
     * it.
     */
    private fun dismissBottomSheet() {
        notifyDelegateOnDismiss = true

        dismiss()
    }
}
