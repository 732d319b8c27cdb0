/*
 * Lets the user choose a dark, light or no logo overlay for a post's hero image before sharing,
 * then hands the choice back to its host. During onCreate, handleArguments picks the LTK to show,
 * either from the arguments bundle or from the shared draft view model. Once the view exists,
 * loadImage starts two Glide loads of the same hero image, and the pager is wired up only after
 * both have finished. Swiping between pages updates the indicator dots, the label and overlayType.
 * Either text button then calls dismiss, which stores the overlay and the LTK and notifies the
 * dismissal delegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.PubFragmentImageOverlayLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubListItemImageOverlayLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.LtkToShareDelegate
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import org.koin.android.ext.android.inject

class ImageOverlayFragment : BaseFragment(), LoadingDelegate {

    private val draftDataViewModel: DraftDataViewModel by inject()

    private var mLayoutResourceId: Int = 0

    private lateinit var binding: PubFragmentImageOverlayLayoutBinding

    /**
     * Switched to ALT_TRACKING_NAME in handleArguments during onCreate, so onActivityCreated,
     * which runs later, logs the swapped name.
     */
    override var trackingName: String = TRACKING_NAME
    /**
     * Passed to dialogDismissedDelegate: true after a left-text tap and false after a right-text
     * tap.
     */
    private var finishActivity = false
    /**
     * This flag and foregroundImageLoaded let whichever Glide callback finishes second run the
     * completion callback.
     */
    private var backgroundImageLoaded = false
    private var foregroundImageLoaded = false
    private var draftLtk: LtkDataLtk? = null
    /**
     * Starts as DARK to match page 0, which the pager shows first, because ViewPager does not call
     * onPageSelected for its initial page.
     */
    private var overlayType: OverlayType = OverlayType.DARK
    /**
     * These delegates are set only as fields by newInstance and are not kept in the arguments
     * bundle.
     */
    var dialogDismissedDelegate: DialogDismissedDelegate? = null
    var ltkToShareDelegate: LtkToShareDelegate? = null

    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here so that draftLtk is set before onViewCreated calls setViews.
        handleArguments()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        EventTrackingManager.publisherFlowLogSharePage(
            trackingName,
            draftDataViewModel.shareTarget.name
        )
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentImageOverlayLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        setViews()
    }


    /**
     * If the arguments hold the LTK_TO_SHARE key, the tracking name changes and the LTK is read
     * from them; a missing key, a null value or a failed cast falls back to the draft's LTK. With
     * no arguments at all, the draft's LTK is also used, so draftLtk is null only when the draft
     * has none.
     */
    private fun handleArguments() {
        var ltkToShare: LtkDataLtk? = null
        arguments?.let { args ->
            if (args.containsKey(LTK_TO_SHARE)) {
                trackingName = ALT_TRACKING_NAME
                ltkToShare = (args.getSerializable(LTK_TO_SHARE) as? LtkDataLtk)
            } else {
                ltkToShare = draftDataViewModel.draftData.draftLtk
            }
            if (ltkToShare == null) {
                ltkToShare = draftDataViewModel.draftData.draftLtk
            }
        } ?: run {
            ltkToShare = draftDataViewModel.draftData.draftLtk
        }

        draftLtk = ltkToShare
    }
    

    private fun setViews() {
        // The pager is set up only once both the background and foreground images have loaded
        loadImage(draftLtk?.heroImage ?: "") {
            binding.viewPager?.adapter = overlayPagerAdapter
            binding.viewPager?.addOnPageChangeListener(mPageChangeListener)
        }
        
    }

    /**
     * Provides exactly three pages, in the same order that onPageSelected handles: 0 is the black
     * logo, 1 is the white logo and 2 has no image.
     */
    private val overlayPagerAdapter: PagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflates without attaching to the container, because the root is added explicitly
            // below and is itself returned as the page key.
            val binding = PubListItemImageOverlayLayoutBinding.inflate(layoutInflater, container, false)
            when (position) {
                0 -> {
                    binding.overlayImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.pub_ios_icon_liketoknowit_black))
                }
                1 -> {
                    binding.overlayImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.pub_ios_icon_liketoknowit_white))
                }
                else -> {
                    binding.overlayImageView.setImageDrawable(null)
                }
            }
            container.addView(binding.root)
            return binding.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The page key is the root view itself, so it can be removed directly, and
            // isViewFromObject compares by identity.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return 3
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    private val mPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Keeps the three dots, the label and overlayType in step; any position other than 0 or 1
        // counts as no overlay.
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    FS.Resources_setImageResource(binding.page0, R.drawable.pub_view_pager_indicator_dot_filled)
                    FS.Resources_setImageResource(binding.page1, R.drawable.pub_view_pager_indicator_dot_hollow)
                    FS.Resources_setImageResource(binding.page2, R.drawable.pub_view_pager_indicator_dot_hollow)
                    binding.currentViewText.setText(getString(R.string.simple_dark))
                    overlayType = OverlayType.DARK
                }
                1 -> {
                    FS.Resources_setImageResource(binding.page0, R.drawable.pub_view_pager_indicator_dot_hollow)
                    FS.Resources_setImageResource(binding.page1, R.drawable.pub_view_pager_indicator_dot_filled)
                    FS.Resources_setImageResource(binding.page2, R.drawable.pub_view_pager_indicator_dot_hollow)
                    binding.currentViewText.setText(getString(R.string.simple_light))
                    overlayType = OverlayType.LIGHT
                }
                else -> {
                    FS.Resources_setImageResource(binding.page0, R.drawable.pub_view_pager_indicator_dot_hollow)
                    FS.Resources_setImageResource(binding.page1, R.drawable.pub_view_pager_indicator_dot_hollow)
                    FS.Resources_setImageResource(binding.page2, R.drawable.pub_view_pager_indicator_dot_filled)
                    binding.currentViewText.setText(getString(R.string.no_overlay))
                    overlayType = OverlayType.NONE
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun setListeners() {
        binding.rightText.setOnClickListener {
            // The overlay enum name is logged as the value, for example "LIGHT" after swiping to
            // page 1.
            EventTrackingManager.publisherFlowLogSharePage("/publish/share-post/next", overlayType.name)
            finishActivity = false
            leave()
        }

        binding.leftText.setOnClickListener {
            finishActivity = true
            leave()
        }
    }

    private fun leave() {
        dismiss()
    }

    /**
     * Writes the overlay type and the LTK before notifying dialogDismissedDelegate, so the host
     * sees both when it handles the dismissal. A null delegate is simply skipped.
     */
    fun dismiss() {
        draftDataViewModel.overlayType = overlayType
        ltkToShareDelegate?.ltkToShare = draftLtk
        dialogDismissedDelegate?.dialogDismissed(this, finishActivity)
    }

    private fun loadImage(imageUrl: String, whenDone: () -> Unit) {
        // The URL is upgraded first; if the result is empty, the elvis branch shows the
        // placeholder instead. Inside run, the receiver is the upgraded URL.
        imageUrl.httpToHttps().takeIf { it.isNotEmpty() }?.run {
            
            // The background request applies a centre crop with 24-pixel rounded corners and shows
            // the placeholder while loading and on error.
            Glide.with(requireActivity())
                .load(imageUrl.httpToHttps())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        binding.backgroundImageView.setImageDrawable(resource)
                        backgroundImageLoaded = true
                        // Each callback checks the other's flag, so whenDone runs after the later
                        // of the two loads; if either never delivers a resource, whenDone does not
                        // run.
                        if (foregroundImageLoaded) whenDone()
                    }
                })

            // The pager-background request uses the same URL with a plain centre crop and sets no
            // placeholder.
            Glide.with(requireActivity())
                .load(this)
                .apply(RequestOptions.bitmapTransform(CenterCrop()))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        binding.viewPager.setBackground(resource)
                        foregroundImageLoaded = true
                        if (backgroundImageLoaded) whenDone()
                    }
                })
        } ?: run {
            // The placeholder drawable is loaded with a circle crop into the background image view
            // only; the pager keeps no background and no adapter.
            RsGlide
                .load(Glide.with(requireContext()), R.drawable.ltk_image_placeholder)
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(binding.backgroundImageView)
        }
    }

    private fun String.httpToHttps(): String {
        return when {
            this.startsWith("http://") -> "https://${this.substring(7, this.length)}"
            else -> this
        }
    }

    /**
     * The spinner hooks are empty, so onRefreshingStateChanged has no visible effect here.
     */
    override fun hideLoadingSpinner() {
    }

    override fun showLoadingSpinner() {
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        when(isRefreshing) {
            true -> showLoadingSpinner()
            else -> hideLoadingSpinner()
        }
    }
    companion object {

        const val TRACKING_NAME = "/page/publish/share-post/image-overlay"
        const val ALT_TRACKING_NAME = "/page/performance/share-ltk/image-overlay"
        const val LTK_TO_SHARE = "LTK_TO_SHARE"

        /**
         * Supplies an empty bundle, so handleArguments uses the draft's LTK and the default
         * tracking name.
         */
        fun newInstance(dialogDismissedDelegate: DialogDismissedDelegate): ImageOverlayFragment {
            val args = Bundle()
            val fragment = ImageOverlayFragment().apply {
                this.dialogDismissedDelegate = dialogDismissedDelegate
            }
            fragment.arguments = args
            return fragment
        }
        /**
         * Putting the LTK under LTK_TO_SHARE makes handleArguments show this LTK and switch to the
         * alternate tracking name; after dismissal the LTK is passed back through
         * ltkToShareDelegate.
         */
        fun newInstance(
                dialogDismissedDelegate: DialogDismissedDelegate?,
                ltkToShareDelegate: LtkToShareDelegate?,
                ltkToShare: LtkDataLtk
        ): ImageOverlayFragment {
            val args = Bundle().also {
                it.putSerializable(LTK_TO_SHARE, ltkToShare)
            }
            val fragment = ImageOverlayFragment().apply {
                this.dialogDismissedDelegate = dialogDismissedDelegate
                this.ltkToShareDelegate = ltkToShareDelegate
            }
            fragment.arguments = args
            return fragment
        }
    }
}
