/*
 * Shows one page of the sign-up onboarding carousel, built from a JSON config passed in through
 * the fragment arguments. Once the view exists, the page reads the config into its fields, fills
 * the title, subtitle and images, builds the page-indicator tabs, and wires the guest, sign-up and
 * sign-in buttons. Images come from patch items when the device is online, and otherwise from
 * bundled assets. Tapping an indicator tab sends the chosen position to the view-pager delegate,
 * and this page's own tab then stays selected. Each button tap and each swipe sends a tracking
 * event with the page's asset name, title, subtitle and index.
 */
package com.cyrorio.liketoknowit.onboarding

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.google.android.material.tabs.TabLayout
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.NoAuthHelper
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.onboarding.onboardsignup.delegates.OnboardSignupDelegate
import com.cyrorio.liketoknowit.onboarding.onboardsignup.delegates.OnboardSignupViewPagerDelegate
import com.cyrorio.liketoknowit.patcher.Patcher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

import org.json.JSONObject

import timber.log.Timber

class OnboardSignUpPageFragment : Fragment() {

    companion object {
        /**
         * The config is stored as a string because a Bundle cannot hold a JSONObject, and
         * getConfig parses it back. Keeping the values in the arguments lets them survive the
         * fragment being recreated.
         */
        fun newInstance(page: Int,
                        of: Int,
                        config: JSONObject)
                : OnboardSignUpPageFragment {

            val fragment = OnboardSignUpPageFragment()
            fragment.arguments = bundleOf().apply {
                putInt(ARG_PAGE, page)
                putInt(ARG_OF, of)
                putString(ARG_CONFIG, config.toString())
            }
            return fragment
        }

        private const val TRACKING_NAME = "/onboard/"
        private const val ARG_PAGE = "ARG_PAGE"
        private const val ARG_OF = "ARG_OF"
        private const val ARG_CONFIG = "ARG_CONFIG"
        /**
         * No code in this class reads this key.
         */
        private const val ARG_SWIPE_FROM = "ARG_SWIPE_FROM"

        private const val TITLE_KEY = "title"
        private const val TITLE_STYLE_KEY = "titleStyle"
        private const val SUBTITLE_KEY = "subtitle"
        private const val CALLOUT_KEY = "callout"
        private const val ASSET_CONTENT_MODE_KEY = "assetContentMode"
        private const val ASSET_NAME_KEY = "assetName"
        private const val TRANSPARENT_BACKGROUND_KEY = "transparentBackground"
        private const val ROUNDED_OVERLAY_KEY = "roundedOverlay"
    }

    private var pageTitle: String? = null
    private var pageTitleStyle: String? = null
    private var pageSubtitle: String? = null
    private var pageCalloutAssetName: String? = null
    private var pageAssetName: String? = null
    /**
     * Defaults used when the config omits a key or it has the wrong type: an opaque background,
     * aspect-fill content mode (ordinal 2), and a rounded overlay.
     */
    private var pageTransparentBackground: Boolean = false
    private var pageAssetContentMode: Int = ContentMode.scaleAspectFill.ordinal
    private var pageRoundedOverlay: Boolean = true

    /**
     * Unlike the arguments, this delegate exists only in this instance of the fragment, and stays
     * null until setDelegates is called.
     */
    private var onboardSignupViewPagerDelegate: OnboardSignupViewPagerDelegate? = null

    fun setDelegates(onboardSignupViewPagerDelegate: OnboardSignupViewPagerDelegate) {
        this.onboardSignupViewPagerDelegate = onboardSignupViewPagerDelegate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dual__onboard_signup_page_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: getConfig must fill the fields before setupViews, setupTabs and
        // setListeners read them.
        setupGuestAccess()
        getConfig()
        setupViews()
        setupTabs()
        setListeners()
    }

    private fun setupGuestAccess() {
        if (IsFeatureFlag.allowGuestAccess()) {
            view?.findViewById<TextView>(R.id.continue_as_guest)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<TextView>(R.id.continue_as_guest)?.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each key is read through the null-returning helpers, so one missing or wrongly typed key
     * leaves only that field at its default. The outer catch handles a config string that is not
     * valid JSON, which leaves every field at its default.
     */
    private fun getConfig() {
        try {
            val config = arguments?.getString(ARG_CONFIG)?.let {
                JSONObject(it)
            }
            config?.let {
                pageTitle = getString(it, TITLE_KEY)
                pageTitleStyle = getString(it, TITLE_STYLE_KEY)
                pageSubtitle = getString(it, SUBTITLE_KEY)
                // The value is kept as a ContentMode ordinal, which equals its code because the
                // enum entries are listed in code order 0 to 12.
                pageAssetContentMode = getInt(it, ASSET_CONTENT_MODE_KEY) ?: ContentMode.scaleAspectFill.ordinal
                pageAssetName = getUrl(getString(it, ASSET_NAME_KEY))

                pageTransparentBackground = getBoolean(it, TRANSPARENT_BACKGROUND_KEY)
                        ?: false
                pageRoundedOverlay = getBoolean(it, ROUNDED_OVERLAY_KEY)
                        ?: true

                // getJSONObject throws when the callout is missing, so callout becomes null.
                // getString then returns null and the page has no callout image.
                val callout = try {
                    it.getJSONObject(CALLOUT_KEY)
                } catch (e: Exception) {
                    null
                }
                val assetName = getString(callout, ASSET_NAME_KEY)
                pageCalloutAssetName = getUrl(assetName)
            }
        } catch (e: Exception) {
            Timber.e(e, "Unable to convert from json string to object")
        }
    }

    fun recordAmplitudeSwipe() {
        // Sends -1 as the page index when the arguments are missing.
        AmplitudeTrackingManager.skippableAuthOnboardCarouselSwipe(pageAssetName, pageTitle, pageSubtitle, arguments?.getInt(ARG_PAGE, -1) ?: -1)
    }

    /**
     * Looks up a patch item by name, ignoring case, and appends its url to a fixed content base
     * address. It returns null when the name is null, nothing matches, or the match has no url.
     */
    private fun getUrl(name: String?): String? {
        name?.let {
            val patchItem = Patcher.allPatchItems.firstOrNull {
                it.name.equals(name, true)
            }
            if (patchItem == null) {
                return null
            }
            val url = patchItem.url ?: return null
            return "https://static.app.example/ios/production/consumer/patch/v3/content/$url"
        }
        return null
    }

    private fun getString(config: JSONObject?, name: String): String? {
        return try {
            config?.getString(name)
        } catch (e: Exception) {
            null
        }
    }

    private fun getInt(config: JSONObject?, name: String): Int? {
        return try {
            config?.getInt(name)
        } catch (e: Exception) {
            null
        }
    }

    private fun getBoolean(config: JSONObject?, name: String): Boolean? {
        return try {
            config?.getBoolean(name)
        } catch (e: Exception){
            null
        }
    }

    /**
     * Loads through plain Glide, with no custom URL wrapper and no cross-fade, for pages on a
     * transparent background. Null or empty URLs are skipped.
     */
    private fun loadImageTransparent(imageView: RsGlideImageView, imageUrl: String?) {
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(requireContext())
                    .load(imageUrl)
                    .into(imageView)
        }
    }

    private fun loadImage(imageView: RsGlideImageView, imageUrl: String?) {
        if (!imageUrl.isNullOrEmpty()) {
            val thumbnailUrl = imageUrl
            // The same string is passed as both arguments to CustomGlideUrl, so the thumbnail URL
            // is the full image URL.
            val glideUrl = CustomGlideUrl(thumbnailUrl, thumbnailUrl)
            RsGlide.load(Glide.with(imageView.context), glideUrl, null).transition(BitmapTransitionOptions.withCrossFade()).into(imageView)
        }
    }

    /**
     * The code is only a constructor parameter, not a property. Callers use the ordinal instead.
     */
    enum class ContentMode(code: Int) {
        scaleToFill(0),
        scaleAspectFit(1),
        scaleAspectFill(2),
        redraw(3),
        center(4),
        top(5),
        bottom(6),
        left(7),
        right(8),
        topLeft(9),
        topRight(10),
        bottomLeft(11),
        bottomRight(12)
    }

    private fun setupViews() {

        // pageTitleStyle matches when it contains "red" in any case, so "Red" or "redBold" both
        // turn the title red and center it horizontally.
        if (pageTitle != null) {
            view?.findViewById<TextView>(R.id.title)?.apply {
                text = pageTitle
                // set red
                if (pageTitleStyle?.contains("red", ignoreCase = true) == true) {
                    view?.findViewById<TextView>(R.id.title)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    view?.findViewById<TextView>(R.id.title)?.setGravity(Gravity.CENTER_HORIZONTAL)
                }
                // set transparent
                if (pageTransparentBackground) {
                    setBackgroundResource(android.R.color.transparent)
                }
            }
        } else {
            view?.findViewById<TextView>(R.id.title)?.apply {
                visibility = View.GONE
            }
        }

        // The bottom spacer follows the subtitle, so both are shown together or both are gone.
        if (pageSubtitle != null) {
            view?.findViewById<TextView>(R.id.description)?.apply {
                text = pageSubtitle
            }
            view?.findViewById<View>(R.id.bottom_space)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<TextView>(R.id.description)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<View>(R.id.bottom_space)?.apply {
                visibility = View.GONE
            }
        }

        // If we are not online dont download any remote images if set, instead just use local assets
        if (!NetworkUtilities.isOnline()) {
            // Clearing the name sends the code to the bundled-asset branch below.
            pageAssetName = null
        }

        if (pageAssetName != null) {
            if (pageTransparentBackground) {
                // On transparent pages the mask image is hidden so that it does not cover the
                // image underneath.
                loadImageTransparent(requireView().findViewById(R.id.card), pageAssetName)
                view?.findViewById<RsGlideImageView>(R.id.mask)?.apply {
                    visibility = View.GONE
                }
            } else {
                loadImage(requireView().findViewById(R.id.card), pageAssetName)
            }
        } else {
            // This branch calls getAssetsDrawable, which sets pageAssetName to the local file
            // name. Later tracking events therefore report that file name.
            getAssetsDrawable()?.let {
                requireView().findViewById<RsGlideImageView>(R.id.card).setImageDrawable(
                        it
                )
            }
            if (pageTransparentBackground) {
                view?.findViewById<RsGlideImageView>(R.id.mask)?.apply {
                    visibility = View.GONE
                }
            }

            requireView().findViewById<RsGlideImageView>(R.id.card).setImageDrawable(getAssetsDrawable())
        }

        // The callout is loaded only when getConfig resolved a patch URL for it. It is not
        // affected by the offline check.
        if (pageCalloutAssetName != null) {
            loadImage(requireView().findViewById(R.id.callout), pageCalloutAssetName)
        } else {
            view?.findViewById<RsGlideImageView>(R.id.callout)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Builds the asset file name from the page number. For example, page 2 gives
     * "onboarding_cards" plus "_2.png", which is "onboarding_cards_2.png". The method stores this
     * name in pageAssetName and returns null if the file cannot be opened or decoded.
     */
    private fun getAssetsDrawable(): Drawable? {
        // A missing page argument reads as 0.
        val cardNumber = arguments?.getInt(ARG_PAGE) ?: 0
        val cacheFile = "onboarding_cards.json".substring(0, "onboarding_cards.json".indexOf('.'))
        pageAssetName = "${cacheFile}_${cardNumber}.png"
        return try {
            requireContext().assets.open(pageAssetName ?: "").use {
                Drawable.createFromStream(it, null)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Adds one tab for each page in the carousel and selects the tab at this page's index, which
     * is zero-based. For example, page 1 of 4 gives four tabs with the second one selected. When
     * either argument is missing, no tabs are added, but the listener is still attached.
     */
    private fun setupTabs() {
        val page = arguments?.getInt(ARG_PAGE, -1) ?: -1
        val of = arguments?.getInt(ARG_OF, -1) ?: -1
        if (page != -1 && of != -1) {
            if (of > 0) {
                for (i in 1..of) {
                    view?.findViewById<TabLayout>(R.id.tab_layout)?.apply {
                        addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
                    }
                }
            }
            requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
                selectTab(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(page))
            }
        }
        // The listener is attached after the first selection, so that selection is not forwarded
        // to the delegate.
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Used to swallow the extra selection event caused by reselecting this page's tab
                // below.
                var ignore = false

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // no op
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // no op
                }

                // For example, on page 1 a tap on tab 3 calls selectTab(3) on the delegate, sets
                // ignore, and reselects tab 1. That reselection fires this method again, and it
                // only clears ignore, so the pager is not sent back to page 1.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        if (ignore) {
                            ignore = false
                        } else {
                            onboardSignupViewPagerDelegate?.selectTab(tab.position)
                            ignore = true
                            requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
                                selectTab(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(page))
                            }
                        }
                    }
                }
            })
        }
    }


    /**
     * Each button tap sends its tracking event before it acts.
     */
    private fun setListeners() {
        view?.findViewById<TextView>(R.id.continue_as_guest)?.apply {
            setOnClickListener {
                AmplitudeTrackingManager.skippableAuthOnboardCarouselGuest(pageAssetName, pageTitle, pageSubtitle, arguments?.getInt(ARG_PAGE, -1) ?: -1)

                // Any existing session is logged out before guest mode starts.
                BaseActivity.Companion.logOut(requireContext(), true)

                val intent = Intent(requireContext(), HomeActivity::class.java)
                // The extras this activity was launched with are passed on to HomeActivity. The
                // onboarding activity then finishes, so back navigation does not return to it.
                requireActivity().intent.extras?.let {
                    intent.putExtras(it)
                }
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }
        }

        view?.findViewById<TextView>(R.id.sign_up)?.apply {
            setOnClickListener {
                AmplitudeTrackingManager.skippableAuthOnboardCarouselSignUp(pageAssetName, pageTitle, pageSubtitle, arguments?.getInt(ARG_PAGE, -1) ?: -1)
                // Referral parameters are passed as the parental code only when the hosting
                // activity implements OnboardSignupDelegate; otherwise null is passed.
                NoAuthHelper.callAuth(requireContext(), requireActivity(), isLogin = false, hardGate = true, parentalCode = if (requireActivity() is OnboardSignupDelegate) {
                    (requireActivity() as OnboardSignupDelegate).getReferringParams()
                } else {
                    null
                })
            }
        }

        view?.findViewById<TextView>(R.id.sign_in)?.apply {
            setOnClickListener {
                AmplitudeTrackingManager.skippableAuthOnboardCarouselSignIn(pageAssetName, pageTitle, pageSubtitle, arguments?.getInt(ARG_PAGE, -1) ?: -1)
                // Same as sign-up, but with isLogin set to true.
                NoAuthHelper.callAuth(requireContext(), requireActivity(), isLogin = true, hardGate = true, parentalCode = if (requireActivity() is OnboardSignupDelegate) {
                    (requireActivity() as OnboardSignupDelegate).getReferringParams()
                } else {
                    null
                })
            }
        }
    }

    /**
     * Maps each style name to a font key. The key is only a constructor parameter, not a stored
     * property.
     */
    enum class textStyle(key: String) {
        regular("regular_font"),
        medium("medium_font"),
        bold("bold_font")
    }

}
