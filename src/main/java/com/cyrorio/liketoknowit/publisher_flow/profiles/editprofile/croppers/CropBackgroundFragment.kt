/*
 * Shows a chosen background image in a crop view locked to a 191:100 shape, next to the profile
 * avatar, and hands the cropped result back to the edit-profile screen. newInstance packs the
 * background path and either a local avatar path or an avatar URL into arguments. onViewCreated
 * reads them, prepares the bitmap for the cropper, then sets up the toolbar and save menu. Saving
 * crops the stored bitmap, inserts it into the media store and passes it with its URI string to
 * the DirtyDataDelegate. Back actions instead clear the draft hero image and pop to the
 * edit-profile entry.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.croppers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fullstory.FS
import com.naver.android.helloyako.imagecrop.model.CropInfo
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentProfileBgImageCropBinding
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DirtyDataDelegate
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import java.io.InputStream
import org.koin.android.ext.android.inject

class CropBackgroundFragment : BaseFragment() {

    /**
     * Left at zero because the view is inflated through the binding in onCreateView.
     */
    override var layoutResourceId: Int = 0
    override val trackingName: String
        get() {
        return "publisher-flow-edit-profile-crop-bg-image"
    }

    private lateinit var binding: PubFragmentProfileBgImageCropBinding
    /**
     * Assigned only through setDelegates, which must run before a save succeeds, since
     * saveToMedia's callback reads it.
     */
    private lateinit var dirtyDataDelegate: DirtyDataDelegate

    private lateinit var imagePath: String
    /**
     * The rotated and possibly upscaled image shown in the crop view; saveBitmap crops from this
     * same bitmap so the crop coordinates match what was displayed.
     */
    private lateinit var bitmap: Bitmap
    private val draftDataViewModel: DraftDataViewModel by inject()

    companion object {
        const val ARG_BACKGROUND_IMAGE_PATH = "ARG_BACKGROUND_IMAGE_PATH"
        const val ARG_AVATAR_URL = "ARG_AVTAR_URL"
        const val ARG_AVTAR_IMAGE_PATH = "ARG_AVTAR_IMAGE_PATH"

        // Each value goes into the arguments bundle, and processArguments reads it back with an
        // empty-string default.
        internal fun newInstance(bgImagePath: String, avatarUrl: String, avatarImagePath: String): CropBackgroundFragment {
            val fragment = CropBackgroundFragment()

            val args = Bundle()
            args.putString(ARG_BACKGROUND_IMAGE_PATH, bgImagePath)
            args.putString(ARG_AVATAR_URL, avatarUrl)
            args.putString(ARG_AVTAR_IMAGE_PATH, avatarImagePath)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ViewTracking.setCurrentView(trackingName)
        Eventing.trackNavigation(this::class.java, "pushed-to", properties = emptyMap())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the callback is dropped with it;
        // while active it replaces the default back behaviour with leaveWithoutSaving.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                leaveWithoutSaving()
            }
        })
    }

    fun setDelegates(dirtyDataDelegate: DirtyDataDelegate) {
        this.dirtyDataDelegate = dirtyDataDelegate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PubFragmentProfileBgImageCropBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "CropBackgroundScreen")
        FS.unmask(view)

        // Must run after onCreateView because the image setup and avatar loading write into the
        // binding's views.
        processArguments()

        initToolbar()

        setMenu()
    }

    private fun processArguments() {
        imagePath = arguments?.getString(ARG_BACKGROUND_IMAGE_PATH, "") ?: ""
        setInitialImage()

        val avatarImagePath = arguments?.getString(ARG_AVTAR_IMAGE_PATH, "") ?: ""
        // A local avatar path wins over the URL; the URL is read only when the path is empty, and
        // if both are empty the avatar view is left as inflated.
        if (avatarImagePath.isNotEmpty()) {
            // A null context or resolver yields a null stream, and a null decode result shows the
            // no-image avatar.
            val inputStream: InputStream? = context?.contentResolver?.openInputStream(Uri.parse(avatarImagePath))
            val avatarBitmap: Bitmap? = BitmapFactory.decodeStream(inputStream)
            if (avatarBitmap != null) loadAvatarImageFromBitmap(avatarBitmap) else setNoAvatarImage()
        } else {
            val avatarUrl = arguments?.getString(ARG_AVATAR_URL, "") ?: ""
            if (avatarUrl.isNotEmpty()) {
                loadAvatarImageFromUrl(avatarUrl)
            }
        }
    }

    private fun setInitialImage() {
        val r: Rect = Rect()
        val window: Window? = activity?.window
        // The visible frame gives the usable screen width; with no activity or window the rect
        // stays zero and width becomes 0.
        window?.decorView?.getWindowVisibleDisplayFrame(r)
        val width = r.right - r.left
        // Integer height for a 191:100 frame, e.g. width 1080 gives 108000 / 191 = 565.
        val height = width * 100 / 191
        val orientedBitmap = MediaStoreUtilities.checkForRotation(imagePath, requireContext())
        val rotatedBitmap =
            MediaStoreUtilities.rotateImage(orientedBitmap, imagePath, requireContext())

        if (rotatedBitmap != null) {
            bitmap = rotatedBitmap
            // Only upscales, keeping the aspect ratio: a 540x400 image with width 1080 gets factor
            // 2.0 and becomes 1080x800.
            if (bitmap.width < width) {
                val resizeWidth = width.toFloat() / bitmap.width.toFloat()
                val resizeHeight = resizeWidth * bitmap.height
                bitmap = Bitmap.createScaledBitmap(bitmap, width, resizeHeight.toInt(), true)
            }

            // A second pass catches images still too short: 1080x300 with height 565 gets factor
            // 1.883, giving 2034x565. Larger images are never shrunk.
            if (bitmap.height < height) {
                val resizeHeight = height.toFloat() / bitmap.height.toFloat()
                val resizeWidth = resizeHeight * bitmap.width
                bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth.toInt(), height, true)
            }

            with(binding.layoutCropper) {
                // Same 191:100 ratio as the height computed above, so the crop frame fits the
                // scaled image.
                cropView.setAspectRatio(191, 100)

                cropView.setImageBitmap(bitmap)
            }
        } else {
            // When rotation yields no bitmap, the crop view is cleared and the bitmap field stays
            // unassigned.
            binding.layoutCropper.cropView.setImageBitmap(null)
        }
    }

    override fun initToolbar() {
        binding.toolbarInclude.run {
            toolbarTitleField.text = getString(R.string.preview)
            toolbarLogoView.visibility = View.GONE
            toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            toolbar.setNavigationOnClickListener {
                leaveWithoutSaving()
            }
        }
    }

    private fun leaveWithoutSaving() {
        val uri: Uri = Uri.parse("")
        // Clears the draft's pending hero image location so the abandoned crop is not kept.
        draftDataViewModel.localHeroImageLocation = uri
        // Flag 0 pops down to the named edit-profile entry without removing that entry itself.
        requireActivity().supportFragmentManager.popBackStack(getString(R.string.edit_profile_fragment_tag), 0)
    }

    private fun setMenu() {
        binding.toolbarInclude.run {
            val menu = toolbar.menu
            // Clearing first keeps items from being added twice if the view is created again.
            menu?.clear()

            toolbar.inflateMenu(R.menu.pub_menu_generic_save)

            toolbar.setOnMenuItemClickListener(this@CropBackgroundFragment::onMenuItemClicked)
        }

        // The save action is looked up in the view tree; if none is found, its colour is left
        // unchanged.
        val item = binding.root.findViewById<TextView>(R.id.action_save)
        item?.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_text_color_text_stronger))
    }

    fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_save -> saveBitmap()
        }

        // Returns the superclass result whether or not the save branch ran.
        return super.onOptionsItemSelected(menuItem)
    }

    private fun saveToMedia(croppedBitmap : Bitmap) {
        // The success callback receives the stored image's URI string; the failure callback does
        // nothing, so the screen stays open.
        MediaStoreUtilities.insertImage("Profile Background Image",
            croppedBitmap,
            requireContext(),
            {uriString->

                dirtyDataDelegate.setBackgroundBitmapUrl(croppedBitmap, uriString)

                // Pops only the top entry, unlike leaveWithoutSaving, which pops to the
                // edit-profile tag.
                requireActivity().supportFragmentManager.popBackStack()

            },{
            })
    }

    private fun saveBitmap() {
        // A null crop info or cropped image means nothing is saved and no navigation happens.
        val info: CropInfo? = binding.layoutCropper.cropView.cropInfo

        val croppedBitmap: Bitmap? = info?.getCroppedImage(bitmap)

        croppedBitmap?.let {
            saveToMedia(it)
        }

    }

    /**
     * Avatar
     */

    private fun loadAvatarImageFromUrl(imageUrl: String) {
        val glidebuilder = loadUrlImage(imageUrl)
        loadAvatarImage(glidebuilder)
    }

    private fun loadAvatarImageFromBitmap(imageBitmap: Bitmap) {
        val glidebuilder = loadBitmapImage(imageBitmap)
        loadAvatarImage(glidebuilder)
    }

    private fun loadUrlImage(imageUrl: String) : RequestBuilder<Bitmap>? {
        // The same URL is passed for both arguments; a null result leads loadAvatarImage to show
        // the no-image avatar.
        val glideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        return if (glideUrl != null) {
            RsGlide.load(Glide.with(requireContext()), glideUrl, null)
        } else {
            null
        }
    }

    private fun loadBitmapImage(imageBitmap: Bitmap?) : RequestBuilder<Bitmap>? {
        // A null bitmap yields no request, so the caller falls back to the no-image avatar.
        return if (imageBitmap == null)  {
            null
        } else Glide
            .with(requireContext())
            .asBitmap()
            .load(imageBitmap!!)
    }

    private fun loadAvatarImage(imageLoader: RequestBuilder<Bitmap>?) {
        if (imageLoader != null) {
            // The placeholder shows while loading, and the circle crop makes the avatar round.
            imageLoader.placeholder(R.drawable.ltk_image_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .addListener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        setNoAvatarImage()
                        // Returning true tells Glide the failure is handled, so the target is not
                        // given an error drawable; setNoAvatarImage sets the image instead.
                        return true
                    }

                    override fun onResourceReady(resource: Bitmap,  model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Returning false lets Glide deliver the bitmap into the avatar view as
                        // usual.
                        return false
                    }
                })
                .into(binding.avatarImage)
        } else {
            setNoAvatarImage()
        }
    }

    /**
     * Set the no image avatar.
     */
    private fun setNoAvatarImage() {
        // Goes through the FS wrapper rather than setting the drawable on the view directly.
        FS.Resources_setImageResource(binding.avatarImage, R.drawable.pub_profile_no_image_circle_background)
    }

}
