/*
 * Runs a three-screen onboarding flow (age, categories, transition), collects the answers and then
 * hands off to HomeActivity. Attached fragments get this activity through setDelegates. Each
 * showNextFragment call first stores and logs the answers for the screen at mCurrentScreenIdx,
 * then replaceFragment advances the index and swaps in the next fragment. Showing the transition
 * fragment saves the collected profile in AppConfig and through OnboardingViewModel, and the
 * observed result is passed to that fragment through notifyApiCallComplete. The next
 * showNextFragment call, made while the transition screen is current, starts HomeActivity and
 * finishes this activity.
 */
package com.cyrorio.liketoknowit.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingFragmentDelegate
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingShowNextFragmentDelegate
import com.cyrorio.liketoknowit.onboarding.models.OnboardingProfileInfo
import timber.log.Timber

class OnboardingControllerActivity : BaseActivity(), OnboardingShowNextFragmentDelegate {

    // data
    private var mCurrentScreenIdx = -1

    // delegates
    private lateinit var mOnboardingFragmentDelegate: OnboardingFragmentDelegate

    // onboarding info to pass to the service
    private lateinit var mCategoryIds: Array<String>
    /**
     * Set only when the categories screen reports, so it must not be read before then; lateinit
     * access would throw.
     */
    private lateinit var mCategoryIdsWithGender: Array<String>
    private lateinit var mCategoryNames: Array<String>
    private lateinit var mCategoryNamesWithGender: Array<String>
    /**
     * onCreate sets this to -1, and the age screen then replaces it with its value, which may be
     * null.
     */
    private var mAge: Int? = null
    private var mGender: String? = null

    // api stuff
    private val mOnboardingViewModel: OnboardingViewModel by viewModels()

    companion object{
        // Holds the trackingName of the most recently constructed instance; it stays empty until
        // one is created.
        var staticTrackingName: String = ""
    }

    override val trackingName: String = "auth/onboard/cta"

    init {
        staticTrackingName = trackingName
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is registered with this activity as lifecycle owner before any screen can
        // start the save call.
        setObservers()

        mCurrentScreenIdx = -1
        mAge = -1
        mCategoryIds = arrayOf()
        mCategoryNames = arrayOf()
        setContentView(R.layout.onboarding_activity)
        // With the index at -1, no screen's answers are read, so this call only shows the age
        // fragment.
        showNextFragment()
    }

    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    override fun onStop() {
        super.onStop()
        showSystemUI()
    }

    private fun setObservers() {
        // Notifies the transition fragment stored in mOnboardingFragmentDelegate; a result arriving
        // before it is stored is only logged.
        mOnboardingViewModel.result.observe(this) {
            Timber.d("onboard: received response from saveOnboardingInfo")
            if (::mOnboardingFragmentDelegate.isInitialized) {
                mOnboardingFragmentDelegate.notifyApiCallComplete()
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is OnboardingFragmentDelegate) {
            // Hands this activity to each onboarding fragment so it can report its answers back.
            fragment.setDelegates(this)
        }
    }

    private fun logNewPageToAmplitude(page: String?){
        ViewTracking.setCurrentView(trackingName)
        // for onboarding, we want to be able to log that we are on the onboarding page,
        // plus the specific screen
        AmplitudeTrackingManager.logEvent("/auth/onboard/cta")
        // A null page logs only the shared onboarding event.
        if(page != null){
            AmplitudeTrackingManager.logEvent(page)
        }
    }

    private fun logAgeToAmplitude(){
        AmplitudeTrackingManager.onboardingAge(mAge)
    }

    private fun logCategoriesToAmplitude(){
        AmplitudeTrackingManager.onboardingCategories(mCategoryIdsWithGender, mCategoryNamesWithGender, mGender)
    }

    private fun logCompleteToAmplitude(){
        ViewTracking.setCurrentView(trackingName)
        AmplitudeTrackingManager.logEvent("/auth/onboard/cta")
        AmplitudeTrackingManager.logEvent("/auth/onboard/complete")
    }

    /**
     * display the next onboarding screen apply onboarding information
     * from the current screen.
     * @param age selected age
     * @param categoryIds list of selected category ids
     * @param categoryNames list of selected category names
     * @param gender selected gender
     * @param genderIdList ids of the selected gender categories
     * @param genderNameList names of the selected gender categories
     */
    @Suppress("NAME_SHADOWING")
    override fun showNextFragment(age: Int?, categoryIds: Array<String>,
                                  categoryNames: Array<String>,
                                  gender: String?,
                                  genderIdList: List<String>,
                                  genderNameList: List<String>
    ) {
        // get the info provided from the current screen
        if (mCurrentScreenIdx in 0..SCREENS.size-1) {
            when (SCREENS[mCurrentScreenIdx]) {
                AGE -> {
                    mAge = age
                    logAgeToAmplitude()
                }
                CATEGORIES -> {
                    mCategoryIds = categoryIds
                    // Gender entries go first: genderIdList [g1] with categoryIds [c1, c2] gives
                    // [g1, c1, c2]. mCategoryIds keeps only [c1, c2], and that is what gets saved.
                    mCategoryIdsWithGender = genderIdList.toTypedArray().plus(categoryIds)
                    mCategoryNames = categoryNames
                    mCategoryNamesWithGender = genderNameList.toTypedArray().plus(categoryNames)
                    mGender = gender
                    logCategoriesToAmplitude()
                    Timber.d("onboard: transition age=%s, catIds=%s cateNames=%s, gender=%s",
                            mAge, (genderIdList+mCategoryIds.toList()), (genderNameList+mCategoryNames.toList()), mGender)
                }
                TRANSITION -> {
                    logCompleteToAmplitude()
                    // when the user completes onboarding, manually navigate to the home activity
                    val intent = Intent(this, HomeActivity::class.java)
                    // Extras from the intent that launched onboarding are forwarded to
                    // HomeActivity.
                    val extras = getIntent().extras
                    if (extras != null) {
                        intent.putExtras(extras)
                    }
                    startActivity(intent)
                    // finish removes onboarding from the back stack, and return skips
                    // replaceFragment, which would otherwise step past the last screen.
                    finish()
                    return
                }
            }
        }
        // Reached on the first call and after the age and categories screens.
        replaceFragment()
    }

    /**
     * advance to the next onboarding screen and show its fragment in the container
     */
    @Suppress("NAME_SHADOWING")
    private fun replaceFragment() {
        var fragment : OnboardingFragmentDelegate? = null
        mCurrentScreenIdx++
        when (mCurrentScreenIdx) {
            AGE_IDX -> {
                // Set when the age screen is shown, before any answer is recorded.
                AppConfig.showSuggestedInsteadOfFollowing = true
                AmplitudeTrackingManager.onboardingPageAge()
                logNewPageToAmplitude("/onboard/page/age")

                fragment = OnboardingGetAgeFragment.newInstance()
            }
            CATEGORIES_IDX -> {
                logNewPageToAmplitude("/onboard/page/categories")
                fragment = OnboardingGetCategoriesFragment.newInstance()
            }
            TRANSITION_IDX -> {
                logNewPageToAmplitude("/onboard")
                fragment = OnboardingTransitionFragment.newInstance()
            }
        }
        // An index past TRANSITION_IDX leaves fragment null, so nothing is replaced.
        val resolvedFragment = fragment ?: return
        // Passes the container's id and the screen's name from SCREENS, read at the index that was
        // just incremented.
        replaceFragment(resolvedFragment as Fragment, findViewById<FragmentContainerView>(R.id.container).id, SCREENS[mCurrentScreenIdx])
        if (resolvedFragment is OnboardingTransitionFragment) {
            // Stored so the view-model observer can notify this fragment when the save completes.
            mOnboardingFragmentDelegate = resolvedFragment

            // store onboarding info locally
            AppConfig.saveOnboardingProfileInfo(mAge, mCategoryIds, mGender)

            // save data to the server
            mOnboardingViewModel.saveOnboardingInfo(
                    OnboardingProfileInfo(mAge, mGender, mCategoryIds)
            )
        }
    }

    /**
     * Sticky immersive mode while the activity is visible: a swipe shows the bars only for a
     * moment.
     */
    private fun hideSystemUI() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Drops the hide flags but keeps the layout flags, so content stays laid out full-screen and
     * does not shift when the bars return.
     */
    private fun showSystemUI() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * An empty override, so the back button neither leaves onboarding nor returns to an earlier
     * screen.
     */
    override fun onBackPressed() {}
}
