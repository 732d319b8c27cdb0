/*
 * Builds a ViewPager2 over a fixed number of pages made by OnboardingPageFragment.newInstance, and
 * drives video playback from page selection. Page fragments are found by the tag
 * FragmentStateAdapter gives them, so a page not yet created is skipped. Whoever asks for
 * permissions registers through setOnboardingDelegate, and the latest registration receives the
 * storage result.
 */
package com.cyrorio.liketoknowit.onboarding

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.utilities.PermissionsUtilities

/**
 * The tutorial shown after the legacy e-mail sign-in or sign-up: three swipeable
 * [OnboardingPageFragment]s, each with its video, the last one asking for the photo and
 * notification permissions. The page on screen plays its video; the one left stops.
 */
class OnboardingActivity : BaseActivity() {

    private lateinit var pager: ViewPager2

    /** The page that asked for permissions last; it is told the answers. */
    private var onboardingDelegate: OnboardingDelegate? = null

    /**
     * -1 means no page has been selected yet, so the first selection has nothing to stop; page()
     * returns null for negative positions.
     */
    private var currentPage = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_pager_activity)
        pager = findViewById(R.id.onboarding_pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = PAGES

            override fun createFragment(position: Int): Fragment = OnboardingPageFragment.newInstance(position)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignores a repeated callback for the current page, which would otherwise stop and
                // restart its video.
                if (position == currentPage) return
                page(currentPage)?.stopVideo()
                currentPage = position
                // If the pager has not yet created that fragment, page() returns null and no video
                // starts for it.
                page(position)?.startVideo()
            }
        })
    }

    fun setOnboardingDelegate(delegate: OnboardingDelegate) {
        onboardingDelegate = delegate
    }

    /** The fragment of [position], once the pager has created it (FragmentStateAdapter tags it "f" + id). */
    private fun page(position: Int): OnboardingPageFragment? =
        if (position < 0) null
        else supportFragmentManager.findFragmentByTag("f$position") as? OnboardingPageFragment

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request code is handled here; other results go no further than the
        // superclass.
        if (requestCode != PermissionsUtilities.REQUEST_EXTERNAL_STORAGE) return
        // An empty result array, as when the request is interrupted, counts as refused.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // Granted photos go on to the screenshot step; a refusal skips to the notification step.
        if (granted) onboardingDelegate?.getScreenshotsPermission()
        else onboardingDelegate?.getNotificationPermission()
    }

    companion object {
        private const val PAGES = 3
    }
}
