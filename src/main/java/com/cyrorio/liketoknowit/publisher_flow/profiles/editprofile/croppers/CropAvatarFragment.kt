/*
 * Lets the user crop a picture into a square, oval-masked avatar, starting from a file path passed
 * in the arguments. When the view is created, the image is loaded, corrected for its stored
 * rotation and scaled up to the visible window width before it reaches the crop view. Toolbar menu
 * items rotate the image, revert it through a confirmation dialog, or save the crop. Saving writes
 * the cropped bitmap to the media store, hands it to the DirtyDataDelegate and pops back. Back
 * presses and the navigation icon both leave without saving and pop to the edit-profile entry.
 * setDelegates must be called before a save, or the lateinit delegate throws.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.croppers

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentProfileAvatarImageCropBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DirtyDataDelegate
import com.theartofdev.edmodo.cropper.CropImageView

import kotlin.math.roundToInt

import org.koin.android.ext.android.inject

class CropAvatarFragment : BaseFragment() {

    private val draftDataViewModel: DraftDataViewModel by inject()

    /**
     * The layout is inflated through the view binding in onCreateView, not from this resource id.
     */
    override var layoutResourceId: Int = 0

    private lateinit var binding: PubFragmentProfileAvatarImageCropBinding
    private lateinit var imagePath: String

    /**
     * Hold the bitmap size after scaling; only a successful setInitialImage writes them.
     */
    private var originalHeight: Int = 0
    private var originalWidth: Int = 0
    /**
     * Grows by 90 on each rotate tap.
     */
    private var degrees: Int = 0

    private lateinit var dirtyDataDelegate: DirtyDataDelegate
    fun setDelegates(dirtyDataDelegate: DirtyDataDelegate) {
        this.dirtyDataDelegate = dirtyDataDelegate
    }


    override val trackingName: String
        get() = "publisher-flow-edit-profile-crop-avatar-image"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        // Runs on every activity creation, so one navigation event is logged each time.
        Eventing.trackNavigation(
            this::class.java,
            "pushed-to",
            false,
            null,
            emptyMap()
        )
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    leaveWithoutSaving()
                }
            }
        // Registering with this fragment as lifecycle owner keeps the callback active only while
        // the fragment is started, and removes it on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = PubFragmentProfileAvatarImageCropBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "CropAvatarScreen")

        FS.unmask(view)

        processArguments()
        initToolbar()
        setMenu()
    }

    private fun processArguments() {
        // A missing argument gives an empty path instead of a null.
        imagePath = arguments?.getString(ARG_BACKGROUND_IMAGE_PATH,"") ?: ""
        setInitialImage()
    }

    private lateinit var bitmap: Bitmap

    private fun setInitialImage() {

        binding.cropView.setAspectRatio(1, 1)
        binding.cropView.setFixedAspectRatio(true)
        binding.cropView.cropShape = CropImageView.CropShape.OVAL

        val rect = Rect()

        // The crop size target is the width of the visible display frame in pixels.
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect) // fill rect with the visible display frame
        //  Create a bitmap from the passed image file
        val size = rect.right - rect.left
        val rotation = MediaStoreUtilities.checkForRotation(imagePath, requireContext())
        // Decodes the file and applies the rotation reported for it; a null means nothing usable
        // was loaded.
        val rotated = MediaStoreUtilities.rotateImage(rotation, imagePath, requireContext())

        if(rotated != null) {
            bitmap = rotated
        } else {
            // The crop view is cleared, and the bitmap and the original sizes are left untouched.
            binding.cropView.setImageBitmap(null)
            return
        }

        // Scale up so neither side is smaller than the visible width
        if (bitmap.width < size) {
            val ratio = size.toFloat() / bitmap.width
            val height = (ratio * bitmap.height).toInt()
            bitmap = Bitmap.createScaledBitmap(bitmap, size, height, true)
        }
        if (bitmap.height < size) {
            val ratio = size.toFloat() / bitmap.height
            val width = (ratio * bitmap.width).toInt()
            bitmap = Bitmap.createScaledBitmap(bitmap, width, size, true)
        }

        originalWidth = bitmap.width
        originalHeight = bitmap.height
        binding.cropView.setImageBitmap(bitmap)

    }

    private fun convertDpToPixel(dp: Float): Float {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // Uses the system display density; 16 dp at 480 dpi is 16 × 3 = 48 px, rounded to a whole
        // pixel.
        return (dp * (metrics.densityDpi / 160f)).roundToInt() * 1.0f
    }

    override fun initToolbar() {
        val toolbar = binding.toolbarInclude
        toolbar.toolbarTitleField.text = getString(R.string.crop)
        toolbar.toolbarLogoView.visibility = View.GONE
        toolbar.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbar.toolbar.setNavigationOnClickListener {
            leaveWithoutSaving()
        }
    }

    private fun leaveWithoutSaving(){
        draftDataViewModel.localHeroImageLocation = Uri.parse("")
        // Flag 0 pops down to the named edit-profile entry but keeps that entry on the stack.
        requireActivity().supportFragmentManager.popBackStack(getString(R.string.edit_profile_fragment_tag), 0)
    }

    fun setMenu() {
        //  Set up the toolbar menu that will display the "save" button
        val toolbar = binding.toolbarInclude
        // Clearing first stops a repeated setMenu call from inflating duplicate items.
        toolbar.toolbar.menu?.clear()
        toolbar.toolbar.inflateMenu(R.menu.pub_menu_cropper_crop)
        toolbar.toolbar.setOnMenuItemClickListener(::onOptionsItemSelected)

        // Stays a no-op if the done action is not rendered as a TextView in this view.
        view?.findViewById<TextView>(R.id.action_done)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.runway_system_red_500)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_done -> {
                saveBitmap()
            }
            R.id.action_rotate -> {
                // The crop view rotates by a fixed 90 each tap, whatever the running total is.
                degrees += 90
                rotateImage()
            }
            R.id.action_revert -> {
                showRevertModal()
            }
        }
        // Every branch still falls through to the superclass result, so handled items don't return
        // true here.
        return super.onOptionsItemSelected(item)
    }

    private fun showRevertModal() {
        context?.let {
            // Confirming clears the crop view and reloads from imagePath, which drops all
            // rotations and crop changes.
            YesNoMaybeDialog(it,
                runOnRight = { binding.cropView.clearImage(); setInitialImage() }, rightButtonText = getString(R.string.yes),
                title = getString(R.string.revert_to_original),
                message = getString(R.string.are_you_sure_you_want_to_revert), leftButtonText = getString(R.string.cancel)
            )
        }
    }

    private fun rotateImage() {
        binding.cropView.rotateImage(90)
    }

    private fun saveToMedia(bitmap: Bitmap) {

        MediaStoreUtilities.insertImage(
            "Profile Background Image",
            bitmap, requireContext(),  { ret ->
                dirtyDataDelegate.setAvatarBitmapUrl(bitmap, ret)
                // Pops only one entry, so it returns to whatever screen pushed this fragment.
                requireActivity().supportFragmentManager.popBackStack()
            },
            { })
    }

    private fun saveBitmap() {
        // With a null crop result, nothing is saved and the screen stays open.
        val croppedImage = binding.cropView.getCroppedImage()
        if(croppedImage != null) {
            saveToMedia(croppedImage)
        }
    }

    companion object {
        const val ARG_BACKGROUND_IMAGE_PATH = "ARG_BACKGROUND_IMAGE_PATH"
        /**
         * The image location travels in the arguments bundle, so processArguments can read it on
         * every view creation.
         */
        internal fun newInstance(imageUrl: String): CropAvatarFragment {
            return CropAvatarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_BACKGROUND_IMAGE_PATH, imageUrl)
                }
            }
        }
    }

}
