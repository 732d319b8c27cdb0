/*
 * Lets the user crop, rotate and pick an aspect ratio for one image passed in by URI, then saves
 * the crop to the media store and hands its URI back. onViewCreated builds the toolbar menu and
 * ratio tabs, then crop loads the image into the crop view. The tab listener stores the tab
 * position in tabSelection and setAspectRatio turns it into a crop-frame ratio. Done checks the
 * crop's size, scales it down, inserts it, and setResult posts the URI under CROPPER_RESULT_KEY
 * before popping back to the create-post entry. Back, the navigation icon, a missing URI or an
 * unreadable image all end in leaveWithoutSaving.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.cropper

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import com.fullstory.FS
import com.google.android.material.tabs.TabLayout
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentImageCropBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooser
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.TrimmerCoverViewPager
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.utilities.PermissionsUtilities

import org.koin.android.ext.android.inject

class CropperFragment : BaseFragment() {

    companion object {
        const val CROPPER_RESULT_KEY = "CROPPER_RESULT_KEY"
        const val CROPPER_URI_KEY = "CROPPER_URI_KEY"

        /**
         * Tab positions: the values match the order of titles and icons, so a tab's position can
         * be stored in tabSelection and read by setAspectRatio.
         */
        private const val ORIGINAL = 2

        private const val PORTRAIT = 0
        private const val SQUARE = 1
        private const val LANDSCAPE = 3

        /**
         * A crop is rejected when either side is under this many pixels.
         */
        private const val IMAGE_MINIMUM_DIMENSION = 405
        private const val IMAGE_WIDTH_MAXIMUM_DIMENSION = 1080
        private const val IMAGE_HEIGHT_MAXIMUM_DIMENSION = 1350

        /**
         * Caps the longer side while keeping the aspect ratio: 2160x1080 gives a ratio of 0.5 and
         * becomes 1080x540, and 1080x2700 becomes 540x1350. Square images take the width branch.
         * When no cap applies, width and height stay 0 and the same bitmap is returned without a
         * copy.
         */
        private fun scaleBitmapIfNeeded(bitmap: Bitmap): Bitmap {
            var width = 0
            var height = 0
            if (bitmap.width >= bitmap.height) {
                if (bitmap.width > IMAGE_WIDTH_MAXIMUM_DIMENSION) {
                    val changeRatio = IMAGE_WIDTH_MAXIMUM_DIMENSION.toFloat() / bitmap.width
                    width = IMAGE_WIDTH_MAXIMUM_DIMENSION
                    height = (bitmap.height * changeRatio).toInt()
                }
            } else {
                if (bitmap.height > IMAGE_HEIGHT_MAXIMUM_DIMENSION) {
                    val changeRatio = IMAGE_HEIGHT_MAXIMUM_DIMENSION.toFloat() / bitmap.height
                    width = (bitmap.width * changeRatio).toInt()
                    height = IMAGE_HEIGHT_MAXIMUM_DIMENSION
                }
            }
            if (height == 0 && width == 0) {
                return bitmap
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }

        private const val ARG_URI = "ARG_URI"

        /**
         * The URI goes in the arguments bundle, and onViewCreated reads it back to start cropping.
         */
        internal fun newInstance(uri: Uri): CropperFragment {
            val cropperFragment = CropperFragment()

            val args = Bundle()
            args.putParcelable(ARG_URI, uri)
            cropperFragment.arguments = args

            return cropperFragment
        }
    }

    private val draftDataViewModel: DraftDataViewModel by inject()

    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    private lateinit var binding: PubFragmentImageCropBinding

    private var mLayoutResourceId = 0

    private lateinit var imagePath: String
    private var degrees = 0

    private var originalWidth = 0
    private var originalHeight = 0

    /**
     * Indexed by tab position, in the same order as titles. The original tab reuses the
     * vertical-rectangle icon.
     */
    private val icons = intArrayOf(
        R.drawable.pub_cropper_vertical_rectangle_crop_background,
        R.drawable.pub_cropper_square_crop_background,
        R.drawable.pub_cropper_vertical_rectangle_crop_background,
        R.drawable.pub_cropper_horizontal_rectangle_crop_background
    )
    private val titles = arrayOf(
        R.string.portrait_title,
        R.string.square_title,
        R.string.original_title,
        R.string.landscape_title
    )
    /**
     * Starts on the free-form tab. crop and the revert dialog reset it to this value.
     */
    private var tabSelection = ORIGINAL

    override val trackingName: String
        get() {
        return "publisher-flow-crop-image"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tying the callback to this fragment as lifecycle owner means it only handles back while
        // the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                leaveWithoutSaving()
            }
        })
    }

    private fun checkPermissions() {
        val permissionDenied = PermissionsUtilities.isPermissionDenied(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (permissionDenied) {
            PermissionsUtilities.requestExternalStorageWritePermission(requireContext())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PubFragmentImageCropBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tags the root view for the session-recording library and leaves its content unmasked.
        FS.addClass(view, "CropImageScreen")
        FS.unmask(view)
        (activity as? BaseActivity)?.hideLoading()
        setMenu()
        configureTabLayout()
        // Setting an empty path gives the lateinit imagePath a value before anything reads it, and
        // clears the crop view.
        showImage("")
        initToolbar()
        checkPermissions()
        // Arguments without a URI fall back to EMPTY_URI, which makes crop leave at once.
        crop(arguments?.get(ARG_URI) as? Uri ?: MediaChooserFragment.EMPTY_URI)
    }

    /**
     * A loaded bitmap also records originalWidth and originalHeight. A bitmap that can't be
     * decoded shows an error dialog, and its action leaves the screen.
     */
    private fun setInitialImage() {
        if (imagePath.isEmpty()) {
            binding.cropView.setImageBitmap(null)
        } else {
            //Get image
            val annotatedPath = MediaStoreUtilities.checkForRotation(imagePath, requireContext())
            val photoBitmap = MediaStoreUtilities.rotateImage(
                annotatedPath,
                imagePath,
                requireContext()
            )

            if (photoBitmap != null) {
                binding.cropView.setImageBitmap(photoBitmap)
                originalWidth = photoBitmap.width
                originalHeight = photoBitmap.height
            } else {
                TrimmerCoverViewPager.invalidImageOrVideoDialog(requireContext(), {
                    leaveWithoutSaving()
                })
            }
        }
    }

    /**
     * PORTRAIT is 4:5, SQUARE 1:1 and LANDSCAPE 191:100, about 1.91:1. ORIGINAL frees the crop
     * frame.
     */
    private fun setAspectRatio() {
        when (tabSelection) {
            PORTRAIT -> binding.cropView.setAspectRatio(4, 5)
            SQUARE -> binding.cropView.setAspectRatio(1, 1)
            ORIGINAL -> binding.cropView.setFixedAspectRatio(false)
            LANDSCAPE -> binding.cropView.setAspectRatio(191, 100)
        }
    }

    private fun configureTabLayout() {
        for (i in titles.indices) {
            val tab = binding.tabLayout.newTab().setIcon(icons[i]).setText(titles[i])
            binding.tabLayout.addTab(tab)
        }
        // The initial tab is selected before the listener is attached, so this selection does not
        // run onTabSelected.
        setInitialTab()

        binding.tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelection = tab.position
                setAspectRatio()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Selects the stored tab and moves the tab indicator to it without animation.
     */
    private fun setInitialTab() {
        binding.tabLayout.getTabAt(tabSelection)?.select()
        binding.tabLayout.setScrollPosition(tabSelection, 0f, true)
    }

    override fun initToolbar() {
        val includeToolbar = binding.toolbarInclude
        includeToolbar.toolbarTitleField.text = getString(R.string.adjust_image)
        includeToolbar.toolbarLogoView.visibility = View.GONE
        includeToolbar.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)

        includeToolbar.toolbar.setNavigationOnClickListener { leaveWithoutSaving() }
    }

    /**
     * Clears the draft's hero image location, pops the stack back to the create-post entry and
     * keeps that entry. Any exception from the pop is swallowed so the media chooser still opens.
     */
    private fun leaveWithoutSaving() {
        draftDataViewModel.localHeroImageLocation = Uri.parse("")
        try {
            requireActivity().supportFragmentManager.popBackStack(
                getString(R.string.create_post_fragment_tag),
                0
            )
        } catch (e: Exception) {
        }
        MediaChooser.showMediaChooser()
    }

    private fun setMenu() {
        val includeToolbar = binding.toolbarInclude
        val toolbarMenu = includeToolbar.toolbar.menu
        // Clearing first keeps items from being added twice when the menu is inflated again.
        if (toolbarMenu != null) {
            toolbarMenu.clear()
        }
        includeToolbar.toolbar.inflateMenu(R.menu.pub_menu_cropper_crop)
        includeToolbar.toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected)
        // Recolours the Done item's text view, found through the fragment's view.
        view?.findViewById<TextView>(R.id.action_done)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_text_link_default))
    }

    /**
     * Every handled item still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                saveBitmap()
            }
            R.id.action_rotate -> {
                // Each tap adds 90 to degrees and turns the crop view 90 degrees.
                degrees += 90
                rotateImage()
            }
            R.id.action_revert -> {
                showRevertModal()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showRevertModal() {
        context?.let {
            // Only the right-hand Yes button acts: it resets to the free-form tab, clears the view
            // and reloads the image from imagePath, which undoes rotation and cropping.
            YesNoMaybeDialog(
                context = it,
                runOnRight = {
                    tabSelection = ORIGINAL
                    binding.cropView.clearImage()
                    setInitialImage()
                    setInitialTab()
                },
                title = getString(R.string.revert_to_original),
                message = getString(R.string.are_you_sure_you_want_to_revert),
                leftButtonText = getString(R.string.cancel),
                rightButtonText = getString(R.string.yes)
            )
        }
    }

    private fun rotateImage() {
        binding.cropView.rotateImage(90)
    }

    /**
     * The crop is scaled down before insertion. On success the new path goes to setResult, and on
     * failure nothing happens.
     */
    private fun saveToMedia(bitmap: Bitmap) {
        MediaStoreUtilities.insertImage(
            getString(R.string.ltk_hero_image_title),
            scaleBitmapIfNeeded(bitmap),
            requireContext(),
            ::setResult,
            {}
        )
    }

    /**
     * The listener registered for CROPPER_RESULT_KEY gets the URI under CROPPER_URI_KEY. The stack
     * then pops back to the create-post entry.
     */
    private fun setResult(path: String) {
        setFragmentResult(CROPPER_RESULT_KEY, bundleOf(CROPPER_URI_KEY to Uri.parse(path)))
        requireActivity().supportFragmentManager.popBackStack(
            getString(R.string.create_post_fragment_tag),
            0
        )
    }

    private fun saveBitmap() {
        // A null crop counts as 0 by 0, so it fails the size check and the alert reports 0 x 0.
        val bitmap = binding.cropView.croppedImage
        val bitmapWidth = bitmap?.width ?: 0
        val bitmapHeight = bitmap?.height ?: 0

        // With the minimum of 405, a 400x800 crop is rejected even though it is tall enough.
        if (isImageTooSmall(bitmapWidth, bitmapHeight)) {
            (activity as BaseActivity).hideLoading()
            showImageIsTooSmallAlert(bitmapWidth, bitmapHeight)
        } else {
            Eventing.logEventAction("publishing/step-flow")
            Eventing.logEventAction("publishing/cropped")

            if (bitmap != null) {
                saveToMedia(bitmap)
            }
        }
    }

    /**
     * One OK button whose action does nothing. The message shows the rejected width and height.
     */
    private fun showImageIsTooSmallAlert(width: Int, height: Int) {
        YesNoMaybeDialog(
            context = requireContext(),
            runOnRight = { },
            title = getString(R.string.image_is_too_small),
            message = getString(R.string.the_image_you_provided_is_too_small_n_x_n, width, height),
            leftButtonText = null,
            rightButtonText = getString(R.string.ok)
        )
    }

    private fun showImage(content: String) {
        imagePath = content
        setInitialImage()
    }

    /**
     * Each new image resets the tab, its indicator and the crop ratio to free-form before it is
     * loaded, so a ratio from an earlier image is not carried over.
     */
    fun crop(content: Uri) {
        if(content == MediaChooserFragment.EMPTY_URI) {
            leaveWithoutSaving()
            return
        }

        tabSelection = ORIGINAL
        setInitialTab()
        setAspectRatio()
        showImage(content.toString())
    }

    private fun isImageTooSmall(width: Int, height: Int): Boolean =
        width < IMAGE_MINIMUM_DIMENSION || height < IMAGE_MINIMUM_DIMENSION
}
