/*
 * Shows a share-confirmation screen for a post, then builds a share image, saves it to the media
 * store and hands it to the chosen social app. onCreate picks the LTK, from the arguments or the
 * draft view model, and picks the tracking name. onViewCreated wires the buttons, loads a rounded
 * thumbnail with an optional logo overlay, and displays the clipboard text. On "Yes", the hero
 * bitmap and overlay load in parallel into an unattached layout. The second load to finish renders
 * that layout to a JPEG, inserts it into the media store and starts the share intent.
 * onActivityResult deletes the saved image, and every exit reports to the DialogDismissedDelegate
 * through dismiss.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.PubFragmentSharePostLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubImageForSharePostLayoutBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.utilities.SocialNetworkPackage
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber
import kotlin.math.roundToInt

class SharePostFragment : BaseFragment(), LoadingDelegate {
    companion object {
        /**
         * Request code for the share intent; onActivityResult only does its cleanup for this code.
         */
        private const val SHARE_REQUEST_CODE = 272
        /**
         * Quality passed to Bitmap.compress when the rendered share image is encoded as JPEG.
         */
        private const val JPEG_QUALITY_PCT = 90

        // keys for arguments on newInstance()
        const val LTK_TO_SHARE = "LTK_TO_SHARE"

        // tracking
        const val TRACKING_NAME = "/page/publish/share-post/confirmation"
        /**
         * Replaces TRACKING_NAME in handleArguments whenever the arguments carry an LTK under
         * LTK_TO_SHARE.
         */
        const val ALT_TRACKING_NAME = "/page/performance/share-ltk/confirmation"

        /**
         * Creates the fragment with an empty bundle, so handleArguments falls back to the draft
         * view model's draftLtk. The delegate is stored as a field, not in the bundle, and dismiss
         * relies on it being set.
         */
        fun newInstance(
            delegateForDialogDismissed: DialogDismissedDelegate
        ): SharePostFragment {
            return SharePostFragment().apply {
                dialogDismissedDelegate = delegateForDialogDismissed
                val args = Bundle()
                arguments = args
            }
        }

        /**
         * Stores the LTK as a Serializable under LTK_TO_SHARE; that key's presence also switches
         * the tracking name to ALT_TRACKING_NAME.
         */
        fun newInstance(delegateForDialogDismissed: DialogDismissedDelegate, ltkToShare: LtkDataLtk): SharePostFragment {
            return SharePostFragment().apply {
                dialogDismissedDelegate = delegateForDialogDismissed
                val args = Bundle().apply {
                    putSerializable(LTK_TO_SHARE, ltkToShare)
                }
                arguments = args
            }
        }
    }

    private val draftDataViewModel: DraftDataViewModel by inject()
    private lateinit var binding: PubFragmentSharePostLayoutBinding
    /**
     * Set when no activity can handle the share intent, so onActivityResult skips deleting the
     * image and leaving; the OK button of the unable-to-share dialog clears it.
     */
    private var ignoreActivityResult = false
    /**
     * Offscreen layout holding the hero image and overlay; it is never attached to the screen,
     * only measured, laid out and drawn onto a canvas.
     */
    private var shareImageBinding: PubImageForSharePostLayoutBinding? = null
    private var shareImageUri: Uri? = null
    private var shareImageBitmap: Bitmap? = null
    /**
     * Pixel size of the share image, copied from the loaded hero bitmap in processShareImage and
     * used for measure, layout and createBitmap.
     */
    private var shareImageWidth = 0
    private var shareImageHeight = 0
    /**
     * Join flags for the two async loads in loadShareImage: each callback sets its own flag and
     * calls processShareImage only if the other flag is already true.
     */
    private var shareImageBitmapLoaded = false
    private var shareImageDrawableLoaded = false
    /**
     * createSharedImageBitmap renders only while this is false; share sets it around building the
     * intent, and the unable-to-share dialog's OK button clears it.
     */
    private var isSharing = false

    /**
     * Never assigned in this class, so layoutResourceId reports 0; the view comes from the binding
     * inflated in onCreateView.
     */
    private var mLayoutResourceId: Int = 0
    private var draftLtk: LtkDataLtk? = null
    /**
     * Passed to the delegate by dismiss. The left button sets it to true unless
     * ABTest.isCreatorWeb(), "Yes" sets it to false, and a handled share result sets it to true.
     */
    private var finishActivity = false
    override var trackingName: String =
        TRACKING_NAME
    lateinit var dialogDismissedDelegate: DialogDismissedDelegate

    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onActivityCreated, which logs trackingName, because handleArguments may
        // switch it to ALT_TRACKING_NAME.
        handleArguments()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Logs the tracking name chosen in handleArguments together with the current share target.
        ViewTracking.setCurrentView(trackingName)
        EventTrackingManager.publisherFlowLogSharePage(
            trackingName,
            draftDataViewModel.shareTarget.name
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PubFragmentSharePostLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setViews runs last: it copies the caption before reading the clipboard, and it starts
        // the thumbnail load into binding views that already exist.
        setObservers()
        setListeners()
        setViews()
    }

    private fun setObservers() {
    }

    private fun handleArguments() {
        // Example: arguments holding LTK_TO_SHARE give that LTK plus ALT_TRACKING_NAME; null
        // arguments, or arguments without the key, give draftData.draftLtk and keep TRACKING_NAME.
        draftLtk = if (arguments != null) {
            if (arguments!!.containsKey(LTK_TO_SHARE)) {
                trackingName =
                    ALT_TRACKING_NAME
                arguments!!.getSerializable(LTK_TO_SHARE) as LtkDataLtk
            } else {
                draftDataViewModel.draftData.draftLtk
            }
        } else {
            draftDataViewModel.draftData.draftLtk
        }
    }

    private fun setViews() {
        if (ABTest.isCreatorWeb()) {
            // Center headline: share post label followed by the target name
            val text = "${getString(R.string.share_post)} - ${getString(draftDataViewModel.shareTarget.toResource())}"
            binding.centerText.text = text
        }
        // Thumbnail should only display hero image
        draftLtk?.heroImage.let { loadImage(it ?: "") }
        // The caption is copied before the clipboard is read below, so shareText shows it; on
        // creator web, whatever is already on the clipboard is shown instead.
        if (!ABTest.isCreatorWeb()) {
            draftDataViewModel.copyCaptionToClipboard(requireContext())
        }
        // Only the clip's first item is used, and an empty clipboard shows "". Newlines become
        // <br> because Html.fromHtml does not keep raw newlines: "a\nb" becomes "a<br>b", which
        // renders as two lines.
        val displayText = when (val clip = (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip) {
            null -> ""
            else -> {
                (clip.getItemAt(0)?.text?.toString() ?: "").replace("\n", "<br>")
            }
        }
        // shareText's rendered text is later read back as the message passed to share.
        binding.shareText.text = Html.fromHtml(displayText, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun setListeners() {
        // Right button asks for confirmation before sharing; left button leaves at once.
        binding.rightText.setOnClickListener {
            showReadyToShareDialog()
        }
        binding.leftText.setOnClickListener {
            // On creator web the hosting activity is kept when leaving; otherwise the delegate is
            // told to finish it.
            finishActivity = !ABTest.isCreatorWeb()
            leave()
        }
    }

    private fun showReadyToShareDialog() {
        // Does nothing when the fragment has no context.
        context?.let { context ->
            val title =
                getString(R.string.ready_to_share, getString(draftDataViewModel.shareTarget.toResource()))
            val message = getString(R.string.your_caption_will_be_copied_and_your_image_saved)
            val yesString = getString(R.string.yes)
            val noString = getString(R.string.cancel)

            YesNoMaybeDialog(
                context,
                {
                    // on "No"
                    EventTrackingManager.publisherFlowLogSharePage(
                        "/prompt/publish/share-post/cancel",
                        draftDataViewModel.shareTarget.name
                    )
                    leave()
                },
                {
                    // on "Yes"
                    EventTrackingManager.publisherFlowLogSharePage(
                        "/prompt/publish/share-post/yes",
                        draftDataViewModel.shareTarget.name
                    )
                    // finishActivity is cleared, and leave is passed as runWhenDone, so the
                    // fragment dismisses itself once the share app is launched or the
                    // unable-to-share dialog is shown.
                    finishActivity = false
                    draftLtk?.heroImage.let { loadShareImage(it ?: "") { leave() } }
                },
                title = title, message = message,
                leftButtonText = noString,
                rightButtonText = yesString
            )
        }
    }

    /**
     * Maps each share target to the display name used in the headline and in the dialog title.
     */
    private fun ShareTarget.toResource(): Int {
        return when (this) {
            ShareTarget.INSTAGRAM -> R.string.instagram
            ShareTarget.FACEBOOK -> R.string.facebook
            ShareTarget.PINTEREST -> R.string.pinterest
            ShareTarget.SNAPCHAT -> R.string.snapchat
            ShareTarget.X -> R.string.x
        }
    }

    private fun leave() {
        dismiss()
    }

    /**
     * Hands the fragment and finishActivity to the delegate, which decides what closing means.
     */
    fun dismiss() {
        dialogDismissedDelegate.dialogDismissed(this, finishActivity)
    }

    /**
     * http URLs are upgraded to https first; an empty URL loads nothing. The overlay is loaded
     * only after the hero image is ready, and RoundedCorners(24) is a radius in pixels.
     */
    private fun loadImage(imageUrl: String) {
        val url = httpToHttps(imageUrl)
        val context: Context = requireContext()
        if (url.isNotEmpty()) {
            Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        binding.backgroundImageView.setImageDrawable(resource)
                        loadOverlay()
                    }
                })
        }
    }

    private fun loadOverlay() {
        // NONE loads no overlay, DARK uses the black logo, and any other type uses the white one.
        if (draftDataViewModel.overlayType != OverlayType.NONE) {
            requireActivity().lifecycleScope.launch {
                Timber.d("share: loading Overlay")
                Glide.with(requireContext())
                    .load(ContextCompat.getDrawable(requireContext(), if (draftDataViewModel.overlayType == OverlayType.DARK)
                        R.drawable.pub_ios_icon_liketoknowit_black
                    else
                        R.drawable.pub_ios_icon_liketoknowit_white)
                    )
                    .error(R.drawable.ltk_image_placeholder)
                    .transform(CenterCrop(), RoundedCorners(24))
                    .into(binding.overlayImageView)
            }
        }
    }

    /**
     * Builds the share image from two independent Glide loads; runWhenDone reaches
     * processShareImage through whichever callback finishes second.
     */
    private fun loadShareImage(imageUrl: String, runWhenDone: () -> Unit) {
        val url = httpToHttps(imageUrl)
        // Inflated without a parent, so its size comes only from the explicit measure and layout
        // in processShareImage.
        shareImageBinding = PubImageForSharePostLayoutBinding.inflate(LayoutInflater.from(context))
        if (url.isNotEmpty()) {
            Glide.with(requireContext())
                .asBitmap()
                .load(url)
                .apply(RequestOptions.bitmapTransform(CenterCrop()))
                .transform(RoundedCorners(24))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        shareImageBitmap = resource
                        shareImageBinding?.heroImageView?.setImageBitmap(resource)
                        shareImageBitmapLoaded = true
                        if (shareImageDrawableLoaded) {
                            processShareImage(runWhenDone)
                        }
                    }
                })
            // The overlay load only happens for a non-NONE overlay type; it targets the same
            // offscreen layout as the hero bitmap.
            if (draftDataViewModel.overlayType != OverlayType.NONE) {
                Glide.with(requireActivity())
                    .load(if (draftDataViewModel.overlayType == OverlayType.DARK)
                        R.drawable.pub_ios_icon_liketoknowit_black
                    else
                        R.drawable.pub_ios_icon_liketoknowit_white
                    )
                    .apply(RequestOptions.bitmapTransform(CenterCrop()))
                    .transform(RoundedCorners(24))
                    .into(object : SimpleTarget<Drawable?>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                            shareImageBinding?.overlayImageView?.setImageDrawable(resource)
                            shareImageDrawableLoaded = true
                            if (shareImageBitmapLoaded) {
                                processShareImage(runWhenDone)
                            }
                        }
                    })
            } else {
                // Without an overlay there is nothing to wait for, so the drawable side counts as
                // done at once, and the bitmap callback triggers processing when it arrives.
                shareImageDrawableLoaded = true
                if (shareImageBitmapLoaded) {
                    processShareImage()
                }
            }
        } else {
            // An LTK with no hero image URL leaves without sharing anything.
            leave()
        }
    }

    private fun processShareImage(runWhenDone: () -> Unit = {}) {
        // The overlay is 10dp square: at densityDpi 480 that is 10 × 3 = 30 px.
        val overlayDimens = convertDpToPixel(10.0f).toInt()
        shareImageBinding?.overlayImageView?.layoutParams?.height = overlayDimens
        shareImageBinding?.overlayImageView?.layoutParams?.width = overlayDimens

        // The fallback of 1 keeps createBitmap from receiving a 0 size when no bitmap has been
        // stored.
        shareImageWidth = shareImageBitmap?.width ?: 1
        shareImageHeight = shareImageBitmap?.height ?: 1

        val sharedImageMeasuredWidth = View.MeasureSpec.makeMeasureSpec(shareImageWidth, View.MeasureSpec.EXACTLY)
        val sharedImageMeasuredHeight = View.MeasureSpec.makeMeasureSpec(shareImageHeight, View.MeasureSpec.EXACTLY)

        // Measuring with EXACTLY specs and then laying out at the bitmap's size gives the
        // unattached view real bounds; without this it would draw at zero size.
        shareImageBinding?.root?.measure(sharedImageMeasuredWidth, sharedImageMeasuredHeight)
        shareImageBinding?.root?.layout(0, 0, shareImageWidth, shareImageHeight)

        createSharedImageBitmap(runWhenDone)
    }

    private fun httpToHttps(url: String): String {
        return if (url.startsWith("http://")) {
            "https://${url.substring("http://".length, url.length)}"
        } else {
            url
        }
    }

    /**
     * Uses the system display metrics, not the fragment's context. For example, 10dp at 420 dpi
     * gives 10 × 2.625 = 26.25, which rounds to 26.0.
     */
    fun convertDpToPixel(dp: Float): Float {
        val resources: Resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        return (dp * (metrics.densityDpi / 160f)).roundToInt().toFloat()
    }

    private fun createSharedImageBitmap(runWhenDone: () -> Unit) {
        // Rendering happens in the activity's lifecycle scope, so it is skipped if the fragment
        // has no activity.
        if (!isSharing) {
            activity?.lifecycleScope?.launch {
                // ARGB_8888 canvas at the hero bitmap's size; the laid-out offscreen view, hero
                // plus overlay, is drawn onto it.
                val bitmap: Bitmap = Bitmap.createBitmap(shareImageWidth, shareImageHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                shareImageBinding?.root?.draw(canvas)
                val stream = ByteArrayOutputStream()
                // The image is encoded as JPEG at JPEG_QUALITY_PCT and decoded back, so the bitmap
                // handed to the media store carries that compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY_PCT, stream)
                val byteArray = stream.toByteArray()
                // The callback receives the saved image's URI string and starts the share with the
                // displayed share text as the message.
                MediaStoreUtilities.insertImage(
                    getString(R.string.ltk_hero_image_title),
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size),
                    requireContext(),
                    { uriString: String ->
                        shareImageUri = Uri.parse(uriString)
                        shareImageUri?.let {
                            share(it, binding.shareText.text.toString(), runWhenDone)
                        } ?: run {
                            showUnableToShareDialog(runWhenDone)
                        }
                    }
                )
            }
        }
    }

    private fun share(imageUri: Uri, message: String, runWhenDone: () -> Unit) {
        // The intent is chosen by the view model's share target; each builder sets the target
        // app's package.
        isSharing = true
        val shareIntent: Intent =
            when (draftDataViewModel.shareTarget) {
                ShareTarget.INSTAGRAM -> setupToShareInstagram(imageUri, message)
                ShareTarget.FACEBOOK -> setupToShareFacebook(imageUri, message)
                ShareTarget.PINTEREST -> setupToSharePinterest(imageUri, message)
                ShareTarget.SNAPCHAT -> setupToShareSnapchat(imageUri, message)
                ShareTarget.X -> setupToShareX(imageUri, message)
            }
        isSharing = false
        // Assigning flags replaces any others and grants the receiving app read access to the
        // media-store URI.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            // runWhenDone runs right after launch without waiting for a result; the cleanup
            // happens later in onActivityResult.
            KotlinExtensions.startActivityForResult(shareIntent, this, SHARE_REQUEST_CODE)
            runWhenDone()
        } catch (e: ActivityNotFoundException) {
            // When the target app is missing, the result-handling cleanup is suppressed and the
            // user is told instead.
            ignoreActivityResult = true
            showUnableToShareDialog(runWhenDone)
        }
    }

    private fun showUnableToShareDialog(runWhenDone: () -> Unit) {
        // The dialog cannot be cancelled by back or an outside tap; its OK button resets
        // ignoreActivityResult and isSharing.
        AlertDialog
            .Builder(requireActivity())
            .setTitle(R.string.oops)
            .setMessage(
                getString(R.string.could_not_launch_that_are_you_sure_its_installed)
            )
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                ignoreActivityResult = false
                dialog.dismiss()
                isSharing = false
            }
            .show()
        // Runs right after the dialog is shown, not when OK is tapped.
        runWhenDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only share results are handled, and only when the launch did not fail.
        if (!ignoreActivityResult && requestCode == SHARE_REQUEST_CODE) {
            // delete the temporary image at shareImageUri so it doesn't clutter the user's library
            shareImageUri?.let {
                requireContext().contentResolver.delete(it, null, null)
            }

            // A cancelled result combined with a missing target app means the share never reached
            // the app, so the user sees the unable-to-share dialog.
            if (resultCode == Activity.RESULT_CANCELED && !foundApp()) {
                showUnableToShareDialog {}
            }

            // leave the post flow
            finishActivity = true
            // Every handled share result ends the post flow: finishActivity is true before leave.
            leave()
        }
    }

    /**
     * True when some ACTION_SEND activity in the target's package is installed.
     */
    private fun foundApp() = when (draftDataViewModel.shareTarget) {
        ShareTarget.INSTAGRAM -> findPackage(SocialNetworkPackage.INSTAGRAM) != null
        ShareTarget.PINTEREST -> findPackage(SocialNetworkPackage.PINTEREST) != null
        ShareTarget.FACEBOOK -> findPackage(SocialNetworkPackage.FACEBOOK) != null
        ShareTarget.X -> findPackage(SocialNetworkPackage.X) != null
        ShareTarget.SNAPCHAT -> findPackage(SocialNetworkPackage.SNAPCHAT) != null
    }

    private fun findPackage(packageName: String) = resolveOrNull(packageName, "text/plain") ?: resolveOrNull(packageName, "image/*")

    private fun resolveOrNull(packageName: String, type: String): ResolveInfo? {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = type
        // Picks the first resolved activity whose package name matches, ignoring case.
        return requireContext().packageManager.queryIntentActivities(shareIntent, 0).firstOrNull {
            it.activityInfo.packageName.equals(packageName, true)
        }
    }

    /**
     * Instagram receives the image stream plus the message as subject, title and text.
     */
    private fun setupToShareInstagram(imageUri: Uri, message: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message)
        shareIntent.putExtra(Intent.EXTRA_TITLE, message)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.setPackage(SocialNetworkPackage.INSTAGRAM)
        return shareIntent
    }

    /**
     * Pinterest gets the image stream and the message as subject and text, but no title.
     */
    private fun setupToSharePinterest(imageUri: Uri, message: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.setPackage(SocialNetworkPackage.PINTEREST)
        return shareIntent
    }

    /**
     * Facebook gets neither the image nor the caption: only the LTK's shareUrl is sent as plain
     * text, and it is null when there is no draftLtk.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun setupToShareFacebook(imageUri: Uri, message: String): Intent {
        // create intent to "share the post"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        // only the LTK's share URL is sent
        val shareUrl = draftLtk?.shareUrl

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        shareIntent.setPackage(SocialNetworkPackage.FACEBOOK)
        return shareIntent
    }

    /**
     * X and Snapchat get the same intent: image stream plus message text, differing only in the
     * target package.
     */
    private fun setupToShareX(imageUri: Uri, message: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.setPackage(SocialNetworkPackage.X)
        return shareIntent
    }

    private fun setupToShareSnapchat(imageUri: Uri, message: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.setPackage(SocialNetworkPackage.SNAPCHAT)
        return shareIntent
    }

    /**
     * Routes refresh state to the spinner methods, which are empty here, so no spinner ever
     * appears.
     */
    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            showLoadingSpinner()
        } else {
            hideLoadingSpinner()
        }
    }

    override fun showLoadingSpinner() {
    }

    override fun hideLoadingSpinner() {
    }
}
