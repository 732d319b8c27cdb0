/*
 * Sets up the Compose navigation state and screen in onCreate, choosing focused or full app mode
 * by whether the start intent carries a deep link. It then routes that link and starts the
 * signed-in user's background work. Later intents can switch tabs or route new links without
 * recreating the screen. A back press goes first to the dispatcher's callbacks, then to the app
 * back stack, then to the app mode. Much of the class is shared mutable state that other screens
 * read and set, together with dialogs that call back into it as AuthPoliciesDelegate.
 */
package com.cyrorio.liketoknowit

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.ui.AuthPoliciesDelegate
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import com.cyrorio.liketoknowit.app.appurlrouter.getBrazeDeepLink
import com.cyrorio.liketoknowit.app.appurlrouter.isFromAppboy
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.appmodes.AppMode
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ILtkAppFrame
import com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions.MainBusSubscriber
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.LtkAppScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.inappupdate.CheckForInAppUpdate
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.publisher_flow.InfluencerTosAcceptanceCoordinator
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.CreatorWebViewFragment
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.zendesk.ZendeskInitializer
import common.Repo
import common.extensions.KotlinExtensions.nullIfBlank
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * The app's main screen, reached from Splash, Auth, Onboarding and the creator flow. It hosts the
 * Compose navigation ([LtkAppScreen] with its [LtkAppVM]: the bottom tabs and their back stacks),
 * answers the app's bus events through [MainBusSubscriber], opens the deep link it was started with,
 * and runs the signed-in user's start work (wish counts, Braze, Zendesk, creator terms).
 */
class HomeActivity : BaseActivity(), IHomeActivity, ILtkAppFrame, AuthPoliciesDelegate, IConnectionChange {

    val preferences: SharedPreferences by inject()
    val repo: Repo by inject()
    val publisherFlowRepository: PublisherFlowRepository by inject()

    /** The state of the Compose navigation this activity hosts. */
    lateinit var ltkAppState: LtkAppVM
        /**
         * Only this class assigns it, in onCreate; reading it earlier throws, because it is
         * lateinit.
         */
        private set

    /**
     * Built with this activity at construction, but it receives bus events only between
     * registerBus in onCreate and unregisterBus in onDestroy.
     */
    private val mainBusSubscriber = MainBusSubscriber(this)
    override lateinit var connectionChange: ConnectionChangeSubscriber

    override val trackingName: String? = null

    // region creator state (kept here while the activity lives; the menu and the creator tools read it)

    var isCreator = false

    /** Told, by key, by the code that sets [isCreator] (RefreshMenu, after it sets it); the property itself tells no one. */
    val isCreatorChangedCallbacks: MutableMap<String, (Boolean) -> Unit> = mutableMapOf()
    var publisherHasProfiles = false
    var publisherAcceptedTerms = false
    var showingTermsDialog = false
    var isShowingCreateInfluencerProfile = false

    /** Set when the profile menu was chosen, before the Menu tab is selected. */
    var profileMenuSelected = false
    /**
     * Both createProfileDialogYes and createProfileDialogNo dismiss it and set it back to null.
     */
    var noInfluencerProfileDialog: AlertDialog? = null

    /** True once the creator has answered the permission prompts the creator tools need. */
    var doneWithPermissions = false

    /**
     * The JvmName renames this setter on the JVM so it does not clash with
     * setNeedToFetchPublisherInfo below, which has the same signature.
     */
    @set:JvmName("needToFetchPublisherInfo")
    var isNeedToFetchPublisherInfo = true

    /** The match-making screen while it shows. */
    var matchMakingFragment: Fragment? = null
    /**
     * Held weakly, so this activity does not keep the fragment alive; once the fragment is gone,
     * the agree button in showSoundRightsBottomSheet only closes the dialog.
     */
    var creatorWebViewFragment: WeakReference<CreatorWebViewFragment>? = null

    // endregion

    var sharedCollectionResultSource: LiveData<ApiResponse<ApiResponseWishCollection>>? = null

    /** Set while tabs are selected by the app itself (start, deep links), so no tab-click is logged. */
    var skipTabProcessingEventLogging = false

    /** How many search screens deep the user is. */
    var searchViewDepth = 0

    /** Cleared by the favorite posts screen whenever its grid is not being scrolled. */
    var hasScrolledFavoritePostScreen = false
    private var isShowingProductCardCarousel = false

    companion object {
        /** Tab positions of the bottom bar, as older screens and links name them. */
        const val FEED_FRAGMENT = 0
        const val DISCOVER_FRAGMENT = 1

        /** The deals shop is part of the Discover tab. */
        const val DEALS_SHOP_FRAGMENT = 1
        const val MY_LIKES_FRAGMENT = 2
        const val MENU_FRAGMENT = 3
        const val FAVORITES_FRAGMENT = 4

        /**
         * Intent extra carrying the referring params as a JSON string, read by referringParams.
         */
        private const val REFERRING_PARAMS = "REFERRING_PARAMS"
        /**
         * Intent extra naming a tab by the constants above; onCreate defaults it to FEED_FRAGMENT,
         * and onNewIntent ignores it when it is absent.
         */
        private const val SELECTED_TAB_POSITION = "SELECTED_TAB_POSITION"

        /** True until the home feed has been shown once in this process. */
        @JvmStatic
        var isFirstHomeFeedViewThisLaunch = true

        /** True while a deep link to content is waiting to be shown (the feed then does not take the screen). */
        @JvmStatic
        var hasPendingContentDeeplink = false

        /** The tab one of the fragment constants names. */
        fun tabScreenOf(fragment: Int): TabScreen = when (fragment) {
            // For example, 0 gives Feed, 2 and 4 both give Favorites, 3 gives Menu, and an
            // unlisted value such as 7 gives TabScreen.defaultTab.
            FEED_FRAGMENT -> TabScreen.Feed
            DISCOVER_FRAGMENT -> TabScreen.Discover
            MY_LIKES_FRAGMENT, FAVORITES_FRAGMENT -> TabScreen.Favorites
            MENU_FRAGMENT -> TabScreen.Menu
            else -> TabScreen.defaultTab
        }

        /**
         * Tells the user that the terms of service must be accepted (a creator whose account has
         * unsigned terms) and hands the answer to [delegate].
         */
        fun showTermsDialog(context: Context, delegate: AuthPoliciesDelegate) {
            // Either button sets it before closing the dialog, so the dismiss listener reports
            // true after a button press and false for any other dismissal; setCancelable(false)
            // rules out closing by back or by an outside tap.
            var tookAction = false
            AlertDialog.Builder(context)
                .setTitle(R.string.eula_and_tos)
                .setMessage(R.string.policy_tos_blurb)
                .setCancelable(false)
                .setPositiveButton(R.string.agree) { dialog, _ ->
                    tookAction = true
                    dialog.dismiss()
                    delegate.agree()
                }
                .setNegativeButton(R.string.disagree) { dialog, _ ->
                    tookAction = true
                    dialog.dismiss()
                    delegate.disagree(null)
                }
                .setOnDismissListener { delegate.dismiss(tookAction) }
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first, because initializeAllBackstacks and LtkAppScreen below both work on it.
        ltkAppState = LtkAppVM(this)
        ScreenNavigation.initialize(this)
        mainBusSubscriber.registerBus()
        registerConnectionChange()

        // The start intent is parsed once here, then used to choose the app mode and, after
        // setContent, to route the link.
        val referringParams = referringParams(intent)
        hasPendingContentDeeplink = referringParams?.let { AppUrlRouter.isThereAppUrl(it) } == true
        // Raised around the mode, back stack and start tab set-up, and lowered right after it,
        // before any user input can arrive.
        skipTabProcessingEventLogging = true
        // A content link opens in focused mode with no start tab selected; otherwise the full app
        // opens on the tab from the extra.
        if (hasPendingContentDeeplink) {
            AppMode.FOCUSED.setMode()
        } else {
            AppMode.FULL_APP.setMode()
        }
        // Built after the mode is chosen and before the start tab is selected.
        ltkAppState.initializeAllBackstacks()
        if (!hasPendingContentDeeplink) {
            // A missing extra means FEED_FRAGMENT, so a plain launch opens on the feed tab.
            TabScreen.selectTab(tabScreenOf(intent.getIntExtra(SELECTED_TAB_POSITION, FEED_FRAGMENT)))
        }
        skipTabProcessingEventLogging = false

        setContent {
            LtkAppScreen(ltkAppState)
        }

        // Routed only after setContent has installed the screen.
        referringParams?.let { routeDeepLink(it) }
        startUserTasks()
        CheckForInAppUpdate(this).check()
    }

    override fun onResume() {
        super.onResume()
        // The Braze resume work runs in a coroutine tied to this activity's lifecycle, so it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch { onResumeBraze() }
        // Creator data is fetched again only when the coordinator's consume call returns true; the
        // empty lambda ignores the result.
        if (InfluencerTosAcceptanceCoordinator.consumeRefetchInfluencerDataOnHomeResume()) {
            fetchInfluencerData(lifecycleScope) { }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // started with.
        setIntent(intent)
        // A value of -1 stands for no extra, so only a tab position that is present switches tabs;
        // for example, 3 selects Menu.
        intent.getIntExtra(SELECTED_TAB_POSITION, -1).takeIf { it >= 0 }?.let { TabScreen.selectTab(tabScreenOf(it)) }
        referringParams(intent)?.let { routeDeepLink(it) }
    }

    @Deprecated("Back is handled by the Compose back stacks")
    override fun onBackPressed() {
        // The dispatcher's handlers (a product card's, the NavDisplay's) come first, as on a phone.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) onBackPressedDispatcher.onBackPressed()
        else if (!Backstack.onAppBack() && !LtkAppVM.appMode.onBack()) {
            // Reached only when the dispatcher has no enabled callback and neither the app back
            // stack nor the app mode took the press.
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        mainBusSubscriber.unregisterBus()
        // Guards the lateinit: unregistering is skipped when connectionChange was never assigned.
        if (::connectionChange.isInitialized) {
            unregisterConnectionChanged()
        }
        super.onDestroy()
    }

    override fun registerConnectionChange() {
        // The qualified super call picks IConnectionChange's own implementation over any version
        // inherited from BaseActivity; unregisterConnectionChanged below does the same.
        super<IConnectionChange>.registerConnectionChange()
    }

    override fun unregisterConnectionChanged() {
        super<IConnectionChange>.unregisterConnectionChanged()
    }

    /** The deep link this activity was started with: Splash's referring params, a view intent or a Braze push. */
    private fun referringParams(intent: Intent?): JSONObject? {
        intent ?: return null
        // A non-blank extra settles the result: well-formed JSON is returned, while malformed JSON
        // is logged and gives null without falling back to the intent's data. A blank or missing
        // extra falls through to the checks below.
        intent.getStringExtra(REFERRING_PARAMS)?.nullIfBlank()?.let { params ->
            return try {
                JSONObject(params)
            } catch (e: Exception) {
                Timber.w(e, "HomeActivity: unreadable referring params")
                null
            }
        }
        // Braze pushes are checked before view intents; any other intent yields a blank link and
        // so null.
        val link = when {
            intent.isFromAppboy() -> intent.getBrazeDeepLink
            Intent.ACTION_VIEW == intent.action -> intent.dataString.orEmpty()
            else -> ""
        }
        // Both keys get the same link: a view intent whose data string is s gives app_url s and
        // $canonical_url s.
        return link.nullIfBlank()?.let { JSONObject().put("app_url", it).put("\$canonical_url", it) }
    }

    private fun routeDeepLink(referringParams: JSONObject) {
        // Params without an app URL are ignored, so onCreate and onNewIntent can pass any params
        // they parse.
        if (!AppUrlRouter.isThereAppUrl(referringParams)) return
        AppUrlRouter.configureRoutes(referringParams, this, this, false, AppUrlRouter.getAppUrl(referringParams, true).orEmpty())
    }

    /** Opens [event]'s link: one of the app's own in the app, any other in the browser. */
    fun deepLink(event: UrlRouter, payload: () -> Unit) {
        // A missing or blank URL returns here, before payload runs.
        val url = event.url?.nullIfBlank() ?: return
        val params = JSONObject().put("\$deeplink_path", url)
        // The link opens in the app when hasScheme says so, or when stripServer changes the text
        // after the first :// (the whole URL when it has none). payload runs only on this branch.
        if (AppUrlRouter.hasScheme(url) || AppUrlRouter.stripServer(url.substringAfter("://")) != url.substringAfter("://")) {
            AppUrlRouter.configureRoutes(params, this, this, false, url)
            payload()
        } else {
            AndroidUtilities.launchUrl(url, null, this)
        }
    }

    /** The work a signed-in user's home screen starts with. */
    private fun startUserTasks() {
        // A signed-out user gets none of this work.
        val user = currentUser ?: return
        // The three launches run independently on lifecycleScope, so a slow one does not hold back
        // the others.
        lifecycleScope.launch { setupWishCounts() }
        lifecycleScope.launch { awaitZendeskAndInit() }
        lifecycleScope.launch { runBrazeBootPushRegistration(null) }
        if (user.isPublisherById()) {
            // The creator's account data, then the creator's profiles (the current one is what the
            // menu and the creator tools work on): RefreshMenu fetches both.
            MainBus.sBus.post(RefreshMenuEvent())
        }
    }

    /** Sets up Zendesk support with the signed-in user's identity. */
    fun initZenDesk() {
        // With no signed-in user, a null email is passed to identityFromUserEmail.
        val (name, email) = ZendeskInitializer.identityFromUserEmail(currentUser?.email)
        ZendeskInitializer.initialize(this, name, email)
    }

    fun setNeedToFetchPublisherInfo(need: Boolean) {
        isNeedToFetchPublisherInfo = need
    }

    /** Closes the match-making screen if it shows; true when it did. */
    fun dismissMatchMaking(): Boolean {
        // The field is cleared even when the fragment is no longer added, so a stale reference is
        // dropped and false is returned.
        val fragment = matchMakingFragment ?: return false
        matchMakingFragment = null
        if (!fragment.isAdded) return false
        // The screen is closed through the app back stack, not through a fragment transaction.
        Backstack.onAppBack()
        return true
    }

    /** True while the app's centre loader shows (a page is loading). */
    fun isActivityRefreshing(): Boolean = LtkAppVM.showCenterAppLoader

    fun setShowingProductCardCarousel() {
        isShowingProductCardCarousel = true
    }

    /** Asks the creator to confirm they hold the rights to the sound of the video being posted. */
    fun showSoundRightsBottomSheet() {
        AlertDialog.Builder(this)
            .setMessage(R.string.sound_rights_confirmation)
            .setPositiveButton(R.string.agree) { dialog, _ ->
                dialog.dismiss()
                // When the weak reference is unset or its fragment has been collected, agreeing
                // only closes the dialog.
                creatorWebViewFragment?.get()?.userAcceptedSoundRights()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** The creator tools need no run-time permission before their first use. */
    fun remainingPermissionsFlow() {
        doneWithPermissions = true
    }

    /** The creator wants an LTK profile: the creator tools open on profile creation. */
    fun createProfileDialogYes() {
        noInfluencerProfileDialog?.dismiss()
        noInfluencerProfileDialog = null
        // The activity is named by a string, so renaming that class is not caught at compile time.
        startActivity(Intent().setClassName(this, "com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity"))
    }

    fun createProfileDialogNo() {
        noInfluencerProfileDialog?.dismiss()
        noInfluencerProfileDialog = null
    }

    // region AuthPoliciesDelegate: the creator terms dialog

    override fun agree() {
        // Agreeing opens the terms page in a custom tab with the terms of service string;
        // acceptance is not recorded here.
        InfluencerTosAcceptanceCoordinator.openTermsAcceptanceCustomTab(this, getString(R.string.terms_of_service))
    }

    override fun disagree(agreementFragment: DialogFragment?) {
        // Disagreeing signs the user out through BaseActivity.logOut.
        BaseActivity.logOut(this)
    }

    override fun dismiss(tookAction: Boolean) {
        showingTermsDialog = false
    }

    // endregion
}
