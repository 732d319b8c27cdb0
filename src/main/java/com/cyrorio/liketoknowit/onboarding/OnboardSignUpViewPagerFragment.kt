/*
 * Builds a swipeable onboarding sign-up flow from a JSON array of card configs, with one page
 * fragment per array element. On first view creation or after a state restore, getOnboardConfig
 * looks up a named patch item on an IO coroutine and downloads its file, falling back to the
 * bundled asset of the same name. processReadConfig then sets the shared page count and fills the
 * fragment list, after which setupViews attaches the adapter on the main thread. The adapter,
 * selectTab and the page listener all index that list, so it must be filled before setupViews
 * runs.
 */
package com.cyrorio.liketoknowit.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.onboarding.onboardsignup.delegates.OnboardSignupViewPagerDelegate
import com.cyrorio.liketoknowit.patcher.Patcher
import com.cyrorio.liketoknowit.utilities.ResourceManager
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class OnboardSignUpViewPagerFragment : BaseFragment(),
    OnboardSignupViewPagerDelegate,
    KoinComponent {

    override val layoutResourceId = R.layout.onboard_signup_view_pager_fragment

    companion object {
        const val TRACKING_NAME = "onboard"

        /**
         * Page count shared through the companion by every instance; processReadConfig sets it to
         * the JSON array length, and the adapter reports it as its count.
         */
        var NUM_PAGES = 0
        const val ONBOARDING_CARDS_PATCHER_NAME = "onboarding_cards.json"

        fun newInstance() = OnboardSignUpViewPagerFragment().apply {
            arguments = Bundle()
        }
    }

    override val trackingName = TRACKING_NAME

    private lateinit var pagerAdapter: PagerAdapter
    private val onboardSignupFragments: MutableList<OnboardSignUpPageFragment> = mutableListOf()

    /**
     * Stays true for the life of this fragment instance, so a view rebuilt without saved state
     * reuses the existing pages.
     */
    private var isInstantiated = false

    /**
     * Delegate callback from a page that ignores positions outside 0 until NUM_PAGES (with 3
     * pages, position 3 does nothing) and otherwise records a swipe and animates to that page.
     */
    override fun selectTab(position: Int) {
        if (view?.findViewById<ViewPager>(R.id.view_pager) != null) {
            if (position >= 0 && position < NUM_PAGES) {
                onboardSignupFragments[position].recordAmplitudeSwipe()
                view!!.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // load the cards on first creation or after a state restore; otherwise reuse the pages already built
        if (savedInstanceState != null || !isInstantiated) {
            isInstantiated = true
            getOnboardConfig { setupViews() }
        }
        else {
            setupViews()
        }
    }

    private fun setupViews() {
        // Runs on Main because getOnboardConfig calls this from its IO coroutine, and it is tied
        // to the view lifecycle so it is dropped if the view goes away first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            pagerAdapter = PagerAdapter(childFragmentManager)
            view?.findViewById<ViewPager>(R.id.view_pager)?.adapter = pagerAdapter
            view?.findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(pageChangeListener)
            AmplitudeTrackingManager.trackNavigation(
                this.javaClass,
                NavigationType.PUSHED,
            )
            ViewTracking.setCurrentView(trackingName)
            AmplitudeTrackingManager.onboardAuthStart()
        }
    }

    /**
     * Returns nothing: it builds the page from its index, the total and its card config, wires
     * this fragment as its delegate, and appends it to the list the adapter reads.
     */
    private fun getOnboardFragment(page: Int, of: Int, config: JSONObject) {
        val onboardFragment = OnboardSignUpPageFragment.newInstance(page, of, config).apply {
            setDelegates(this@OnboardSignUpViewPagerFragment)
        }
        onboardSignupFragments.add(onboardFragment)
    }

    // this data source might be OTA via patcher or the local onboarding_cards.json asset
    private fun getOnboardConfig(runAfter: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val onboardingCards = try {
                // A failure while reading the patch items is logged and then handled the same way
                // as a missing entry.
                Patcher.allPatchItems.find {
                    it.name == ONBOARDING_CARDS_PATCHER_NAME
                }
            } catch (e: Throwable) {
                Timber.e(e, "No onboard signup cards to show, going to sign in")
                null
            }

            if (onboardingCards == null) {
                getLocalAsssets(runAfter)
                return@launch
            }
            try {
                val url = "https://static.shopfeed.example/ios/production/consumer/patch/v3/content/" + onboardingCards.url
                val client = ClientFactory.patcherItemsApiClient
                // A new random UUID string is passed as the second argument on each call.
                val response = client.getRemoteFile(url, UUID.randomUUID().toString())
                // A null body falls back to the bundled asset, and any thrown error reaches the
                // same fallback through the catch below.
                if (response != null) {
                    processReadConfig(response)
                }
                else {
                    getLocalAsssets(runAfter)
                }
                runAfter()
            }
            catch (e: Throwable) {
                getLocalAsssets(runAfter)
            }
        }
    }

    internal fun getLocalAsssets(runAfter: () -> Unit) {
        val cards = readFromAssets()
        processReadConfig(cards)
        runAfter()
    }

    /**
     * Appends one page per array element without clearing earlier ones, so an array of 4 objects
     * sets NUM_PAGES to 4 and adds pages 0 to 3, each told the total is 4.
     */
    internal fun processReadConfig(response: String) {
        val array = JSONArray(response)
        NUM_PAGES = array.length()
        (0 until array.length()).forEach { i ->
            getOnboardFragment(i, NUM_PAGES, array.getJSONObject(i))
        }
    }

    private fun readFromAssets(): String {
        // Resolved lazily through Koin on first use.
        val resourceManager: ResourceManager by inject()
        return try {
            // Reads the whole bundled asset as text; only a missing asset is caught here.
            val inputStream = resourceManager.application().assets.open(ONBOARDING_CARDS_PATCHER_NAME)
            inputStream.bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            ""
        }
    }

    /**
     * Serves pages straight from onboardSignupFragments, so getItem relies on the list holding at
     * least NUM_PAGES entries.
     */
    private inner class PagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = onboardSignupFragments[position]
        override fun getCount(): Int = NUM_PAGES
    }

    private var lastPage = 0

    private val pageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // The bound is the list size rather than NUM_PAGES, so a selected position with no
            // built page records nothing.
            if (position >= 0 && position <= onboardSignupFragments.size - 1) {
                onboardSignupFragments[position].recordAmplitudeSwipe()
            }
            lastPage = position
        }
    }
}
