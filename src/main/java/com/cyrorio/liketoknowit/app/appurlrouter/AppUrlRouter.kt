/*
 * Turns an incoming link into navigation. getAppUrl picks the link out of the referring params and
 * strips its scheme, listed server, query and fragment to leave a path. configureRoutes then
 * splits that path into a route word and an id, and the private route dispatcher opens a tab,
 * screen, activity, bus event or the browser. Each branch records success before navigating,
 * reports failure through deeplinkFailOrNoHandlers, or hands off to a package helper. Routing runs
 * in the caller's lifecycleScope. autoFollowRequested is set by configureRoutes and cleared on
 * first use by checkForAutoFollow.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.creatorshops.events.ShowCreatorShopsEvent
import com.cyrorio.liketoknowit.deeplinktracker.DeeplinkTracker
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.matchmaking.MatchMakingSelectedEvent
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.events.PostsInProcessSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.busevents.SearchEvent
import com.cyrorio.liketoknowit.settings.AccountSettingsActivity
import com.cyrorio.liketoknowit.settings.emailpreferences.EmailPreferencesActivity
import com.cyrorio.liketoknowit.settings.notifications.NotificationsSettingsActivity
import com.cyrorio.liketoknowit.settings.privacysettings.SavedContentVisibilityActivity
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.busevents.SharedCollectionSelectedEvent
import common.CoroutineScope
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.format
import common.models.ResponseCode
import common.models.ResponseDataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.ActivitiesResponse
import models.ShortLinkResponse
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * True only when the intent's extras hold a "source" string equal to the literal compared here; an
 * intent without extras gives false.
 */
fun Intent.isFromAppboy(): Boolean {
    return this.extras?.getString("source") == "Appboy"
}

/**
 * The "uri" extra of the intent, or an empty string when there are no extras or no such extra, so
 * callers never get null.
 */
val Intent.getBrazeDeepLink: String
    get() {
        val brazeDeepLink: String? = this.extras?.getString("uri", "")
        return brazeDeepLink ?: ""
    }

/**
 * The app's deep-link router. Splash hands it the Branch/intent parameters of the link the app was
 * opened with (only the start of the journey is recorded there, the route runs once Home shows);
 * Home, Collabs and the push receivers hand it a link to open. [configureRoutes] reads the link's
 * path and opens the screen it names, recording the end of the journey as a success or a failure.
 */
object AppUrlRouter : KoinComponent {

    /**
     * Koin resolves these on first access, not when the object is created; api serves the
     * short-link, product and daily-drops lookups and repo the interest search.
     */
    val api: Api by inject()
    val repo: Repo by inject()
    val ltksRepository: LtksRepository by inject()
    private val deeplinkTracker: DeeplinkTracker by inject()
    /**
     * Used only by checkForAutoFollow, to follow the creator a link opened.
     */
    private val followerViewModel: FollowerViewModel by inject()

    private const val PRODUCT_PARAM = "product"
    /**
     * Read in configureRoutes; only the value true, in any case, sets autoFollowRequested.
     */
    private const val AUTO_FOLLOW_PARAM = "autofollow"

    /** Servers whose host is cut from a link before its path is read. */
    private val CUSTOM_SERVERS = listOf(
        "www.storefront.example",
        "storefront.example",
        "www.shopltk.com",
        "shopltk.com",
        "www.liketk.it",
        "liketk.it",
        "ltk.app.link",
        "ltk-alternate.app.link",
        "ltk.test-app.link",
        "ltk-alternate.test-app.link",
        "www.staging-site.example",
        "staging-site.example",
        "dev-vue.staging-site.example",
        "www.shop-links.example",
        "shop-links.example",
        "www.short-links.example",
        "short-links.example",
        "main.app-links.example",
        "alternate.app-links.example",
        "main.test-app-links.example",
        "alternate.test-app-links.example",
        "shop-app.example",
        "com.cyrorio.liketoknowit",
    )

    /** Schemes the app itself answers (the rest open in the browser). */
    private val CUSTOM_SCHEMES = listOf(
        "ltk",
        "com.cyrorio.liketoknowit",
        "main.app-links.example",
        "alternate.app-links.example",
        "main.test-app-links.example",
        "alternate.test-app-links.example",
    )

    /** Web pages that stay in the browser. */
    private val WEB_ONLY_ROUTES = setOf("login", "about", "legal", "terms", "privacy")

    /** Set by a link asking to follow the creator it opens (`autofollow=true`). */
    @Volatile
    private var autoFollowRequested = false

    // region link parsing

    /**
     * The link in the referring params: Branch's deeplink paths first, then the app and canonical
     * urls, then a non-Branch link. Without [isFullUrl] only its path is returned (no scheme,
     * server or query).
     */
    fun getAppUrl(referringParams: JSONObject, isFullUrl: Boolean = false): String? {
        // Keys are tried in this order and the first non-blank value wins. optString gives an
        // empty string for a missing key, and a literal "null" text counts as absent too; with no
        // usable key the result is null.
        val appUrl = listOf("\$android_deeplink_path", "\$deeplink_path", "app_url", "\$canonical_url", "+non_branch_link")
            .firstNotNullOfOrNull { key -> referringParams.optString(key).nullIfBlank()?.takeIf { it != "null" } }
            ?: return null
        return if (isFullUrl) appUrl else stripParams(stripServer(stripScheme(appUrl))).trim('/')
    }

    /**
     * Checks the path form, so a link made only of a listed server (path "") counts as no link.
     */
    fun isThereAppUrl(referringParams: JSONObject): Boolean = !getAppUrl(referringParams).isNullOrEmpty()

    /**
     * The query is cut before the fragment, so "a/b?x=1#y" gives "a/b".
     */
    private fun stripParams(appUrl: String): String = appUrl.substringBefore('?').substringBefore('#')

    private fun stripScheme(appUrl: String): String = when {
        appUrl.contains("://") -> appUrl.substringAfter("://")
        // Matches the JSON-escaped spelling of the separator, as in "ltk:\/\/post/1".
        appUrl.contains(":\\/\\/") -> appUrl.substringAfter(":\\/\\/")
        else -> appUrl
    }

    /** Cuts a known server (and anything before it) from the link: "shopltk.com/explore/x" gives "explore/x". */
    fun stripServer(appUrl: String): String {
        var trimmed = appUrl
        for (server in CUSTOM_SERVERS) {
            val withSlash = "$server/"
            if (trimmed.startsWith(withSlash) || trimmed.contains("/$withSlash") || trimmed.contains("://$withSlash")) {
                // Drops everything up to and including the first occurrence of "server/", so any
                // scheme or path in front of the server goes too.
                trimmed = trimmed.substring(trimmed.indexOf(withSlash) + withSlash.length)
            } else if (trimmed == server || trimmed.endsWith("://$server")) {
                // A link that is only the server leaves nothing to route; configureRoutes then
                // returns without recording anything.
                trimmed = ""
            }
        }
        return trimmed
    }

    fun hasScheme(tapUrl: String): Boolean = CUSTOM_SCHEMES.any { tapUrl.startsWith("$it://", ignoreCase = true) }

    /** The value of the query parameter [param] of [appUrl] (name matched case-insensitively), or "". */
    fun getParamValue(appUrl: String, param: String): String {
        // Without a "?" the query is empty and the result is ""; the fragment never becomes part
        // of a value.
        val query = appUrl.substringAfter('?', "").substringBefore('#')
        if (query.isEmpty()) return ""
        // A pair without "=" gets an empty value, and the first matching name wins over
        // duplicates. "+" becomes a space before percent-decoding: "x?Keyword=red+dress%21" with
        // param "keyword" gives "red dress!".
        return query.split('&')
            .map { it.substringBefore('=') to it.substringAfter('=', "") }
            .firstOrNull { it.first.equals(param, ignoreCase = true) }
            ?.second
            ?.let { Uri.decode(it.replace("+", " ")) }
            ?: ""
    }

    // endregion

    // region journey tracking

    fun recordDeeplinkSuccess(appUrl: String, referringParams: JSONObject?) {
        // Success goes to two channels: the analytics event with the full link, then the tracker's
        // end-of-journey event with the raw params.
        EventTrackingManager.deeplink(true, appUrl)
        deeplinkTracker.recordDeeplinkEndEvent(true, deeplinkData = referringParams)
    }

    fun recordDeeplinkFail(errorType: String, errorString: String, referringParams: JSONObject?) {
        // The analytics event gets the full link recovered from the params, or null when there are
        // none; the tracker keeps the error type and text separately.
        EventTrackingManager.deeplink(false, referringParams?.let { getAppUrl(it, true) }, errorString)
        deeplinkTracker.recordDeeplinkEndEvent(false, errorString, errorType, referringParams)
    }

    /** A link that opened nothing: recorded as failed, and a focused app falls back to the full app. */
    fun deeplinkFailOrNoHandlers(referringParams: JSONObject?) {
        recordDeeplinkFail("no-handlers", "no handlers for deeplink", referringParams)
        // Every no-handler outcome reports the same error type and text, whichever branch failed.
        // It then hides any loading indicator and lets the app mode react.
        ScreenNavigation.hideLoading()
        LtkAppVM.appMode.onFailedDeeplink()
    }

    // endregion

    /**
     * Opens the screen the link in [referringParams] names. From Splash ([fromSplash]) only the
     * start of the journey is recorded: Splash passes the same params on to Home, which routes them.
     */
    fun configureRoutes(
        referringParams: JSONObject,
        context: Context,
        owner: LifecycleOwner,
        fromSplash: Boolean,
        deeplink: String,
    ) {
        // The full link comes from the params first and the raw deeplink second; with neither,
        // nothing is recorded or opened.
        val appUrl = getAppUrl(referringParams, true) ?: deeplink.nullIfBlank() ?: return
        // The path is derived separately from the same sources. A link whose path is empty, such
        // as a bare listed server, stops here without a failure record.
        val path = getAppUrl(referringParams) ?: stripParams(stripServer(stripScheme(deeplink))).trim('/')
        if (path.isEmpty()) return
        // From Splash only the journey start is recorded; the autofollow flag and tab tracking are
        // left for the later call from Home.
        if (fromSplash) {
            deeplinkTracker.recordDeeplinkStartEvent(appUrl, referringParams)
            return
        }
        // Rewritten on every routed link, so a link without autofollow=true clears a request left
        // by an earlier one.
        autoFollowRequested = getParamValue(appUrl, AUTO_FOLLOW_PARAM).equals("true", ignoreCase = true)
        ViewTracking.setCurrentTab("deeplink")
        // Blank segments from doubled slashes are dropped: "explore//jane/collections" gives
        // ["explore", "jane", "collections"].
        val segments = path.split('/').filter { it.isNotBlank() }
        // Only the route word is lowercased for matching; the id and the other segments keep their
        // case for the lookups.
        val route = segments.first().lowercase()
        val id = segments.getOrNull(1).orEmpty()
        // Suspending lookups stop when the owner's lifecycle is destroyed. Any exception thrown
        // while routing is logged and reported as a link with no handler.
        owner.lifecycleScope.launch {
            try {
                route(route, id, segments, appUrl, referringParams, context, owner)
            } catch (e: Exception) {
                Timber.e(e, "AppUrlRouter: route $route failed")
                deeplinkFailOrNoHandlers(referringParams)
            }
        }
    }

    private suspend fun route(
        route: String,
        id: String,
        segments: List<String>,
        appUrl: String,
        referringParams: JSONObject,
        context: Context,
        owner: LifecycleOwner,
    ) {
        val param = { name: String -> getParamValue(appUrl, name) }
        // Each branch records success and navigates, fails through deeplinkFailOrNoHandlers, or
        // calls a helper that records nothing here.
        when (route) {
            "search" -> param("keyword").nullIfBlank()?.let { keyword ->
                recordDeeplinkSuccess(appUrl, referringParams)
                // The search needs a keyword; type is optional and is passed as null when blank.
                MainBus.sBus.post(SearchEvent(keyword, parameter = param("type").nullIfBlank()))
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "chatbot", "gen-chat", "chat-bot" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                toGenChatRoute()
            }
            "index", "home", "feed" -> selectTab(TabScreen.Feed, appUrl, referringParams)
            "discover", "featured" -> selectTab(TabScreen.Discover, appUrl, referringParams)
            "watch" -> selectTab(TabScreen.Watch, appUrl, referringParams)
            "creators" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                // A second segment of "matching" opens matchmaking; any other value, or none,
                // opens the creator shops.
                MainBus.sBus.post(if (id == "matching") MatchMakingSelectedEvent() else ShowCreatorShopsEvent())
            }
            "dailydrops" -> {
                // The same flow instance goes to both the view model and the route call.
                val flow = AllCreatorsVideosFlow()
                toDailyDropsRoute(AllCreatorsDailyDropsVM(flow, api), flow, appUrl, referringParams)
            }
            "ltk", "post", "posts" -> if (id.isNotBlank()) {
                // The post id is the second segment, and a product query value is passed along
                // with it when present.
                fetchLtkByIdBlock(id, appUrl, referringParams, param(PRODUCT_PARAM).nullIfBlank(), route) {
                    deeplinkFailOrNoHandlers(referringParams)
                }
            } else deeplinkFailOrNoHandlers(referringParams)
            "products", "product" -> {
                // The product id comes from the second segment, else the id query parameter:
                // "product?id=42&li=7" uses product 42 and opens it through post 7.
                val productId = id.nullIfBlank() ?: param("id")
                val ltkId = param("li").nullIfBlank()
                when {
                    productId.isBlank() -> deeplinkFailOrNoHandlers(referringParams)
                    // With an li parameter the product opens through that post. Without one, the
                    // product alone is fetched, its id trimmed of outer slashes.
                    ltkId != null -> fetchLtkByIdBlock(ltkId, appUrl, referringParams, productId, route) {
                        deeplinkFailOrNoHandlers(referringParams)
                    }
                    else -> ProductOnlyDeeplinkFetcher(productId.trim('/'), appUrl, referringParams, context).run()
                }
            }
            "profile" -> if (id.isNotBlank()) openPublisherById(id, appUrl, referringParams)
                else deeplinkFailOrNoHandlers(referringParams)
            "explore" -> when {
                // An explore link needs a creator name as its second segment, and "productsets" is
                // refused like a missing name.
                id == "productsets" || id.isBlank() -> deeplinkFailOrNoHandlers(referringParams)
                // The third segment picks the screen: "explore/jane/giftguide" opens gift guides,
                // "explore/jane/collections" opens collections, and anything else opens the
                // profile.
                segments.getOrNull(2) == "giftguide" -> openGiftGuideByPublisherDisplayName(id, appUrl, referringParams)
                segments.getOrNull(2) == "collections" -> showCreatorCollectionsByDisplayNameDeeplink(id, appUrl, referringParams)
                else -> openPublisherByDisplayName(id, appUrl, referringParams)
            }
            "creator-collections" -> param("displayName").nullIfBlank()?.let {
                showCreatorCollectionsByDisplayNameDeeplink(it, appUrl, referringParams)
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "sharedcollection", "collections" -> if (id.isNotBlank()) {
                recordDeeplinkSuccess(appUrl, referringParams)
                MainBus.sBus.post(SharedCollectionSelectedEvent(id))
            } else deeplinkFailOrNoHandlers(referringParams)
            "lists" -> (id.nullIfBlank() ?: param("listId").nullIfBlank())?.let { listId ->
                recordDeeplinkSuccess(appUrl, referringParams)
                // The list id comes from the second segment, else the listId parameter; the second
                // argument is passed empty.
                CollectionSelectedNotifier(listId, "").run()
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "liked" -> selectTab(TabScreen.Favorites, appUrl, referringParams)
            "account" -> if (id == "favorites" || id == "fav") {
                // Only account/favorites and account/fav open Favorites; any other account link,
                // with or without a second segment, opens the consumer profile tab.
                selectTab(TabScreen.Favorites, appUrl, referringParams)
            } else {
                selectTab(TabScreen.ConsumerProfile, appUrl, referringParams)
            }
            "giftguides" -> if (id.isNotBlank()) checkNewGiftGuidesBrowse(appUrl, referringParams, id, owner)
                else deeplinkFailOrNoHandlers(referringParams)
            "followinggiftguides" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                ScreenNavigation.showGiftGuideByCategories()
            }
            "settings" -> startActivity(context, AccountSettingsActivity::class.java, appUrl, referringParams)
            "pushnotifications" -> startActivity(context, NotificationsSettingsActivity::class.java, appUrl, referringParams)
            "email" -> startActivity(context, EmailPreferencesActivity::class.java, appUrl, referringParams)
            "content-visibility-settings" -> startActivity(context, SavedContentVisibilityActivity::class.java, appUrl, referringParams)
            "find-friends", "friends" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                Backstack.navigateTo(Screen.ConsumerFriends())
            }
            "hashtags", "categories", "tag" -> showHashtagDeeplink(appUrl, referringParams)
            "brand-sale" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                // Here brand is optional and passed as null when blank, unlike brand-posts, which
                // fails without it.
                ScreenNavigation.showBrandSaleLanding(param("brand").nullIfBlank())
            }
            "brand-sale-feed" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                ScreenNavigation.showBrandSaleFeed(param("brand").nullIfBlank())
            }
            "brand-insights" -> (id.nullIfBlank() ?: param("advertiser_id").nullIfBlank())?.let { advertiserId ->
                recordDeeplinkSuccess(appUrl, referringParams)
                // The advertiser id comes from the second segment, else advertiser_id. A missing
                // name or website is passed as an empty string.
                toBrandInsightsDeeplink(advertiserId, param("advertiserName"), param("websiteUrl"))
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "brand-posts" -> param("brand").nullIfBlank()?.let {
                recordDeeplinkSuccess(appUrl, referringParams)
                toBrandPostsDeeplink(it)
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "brands" -> if (id.isNotBlank()) {
                recordDeeplinkSuccess(appUrl, referringParams)
                toBrandProfileDeeplink(id)
            } else deeplinkFailOrNoHandlers(referringParams)
            "brands-see-all" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                ScreenNavigation.showAllBrands(forceNavigation = true)
            }
            "creator-chat" -> param("displayName").nullIfBlank()?.let {
                toCreatorChatRoute(it, appUrl, referringParams)
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "user" -> if (id.isNotBlank()) toConsumerProfileUserRoute(id, appUrl, referringParams)
                else toConsumerProfileTabRoute(appUrl, referringParams)
            "landing-page" -> param("page").nullIfBlank()?.let {
                recordDeeplinkSuccess(appUrl, referringParams)
                ScreenNavigation.showDynamicLandingPage(it, param("title"))
            } ?: deeplinkFailOrNoHandlers(referringParams)
            "posts-in-process" -> {
                recordDeeplinkSuccess(appUrl, referringParams)
                MainBus.sBus.post(PostsInProcessSelectedEvent())
            }
            "single-interest-posts" -> {
                val interestId = param("interestId")
                val interestName = param("interestName")
                val entryPostId = param("entryPostId").nullIfBlank()
                val recommendingCreatorId = param("recommendingCreatorId").nullIfBlank()
                when {
                    interestId.isNotBlank() -> {
                        recordDeeplinkSuccess(appUrl, referringParams)
                        // A known interestId navigates at once, using the id itself as the title
                        // when interestName is blank.
                        NavigateToSingleInterestPosts(interestId, interestName.ifBlank { interestId }, entryPostId.orEmpty(), recommendingCreatorId.orEmpty())
                    }
                    // With only a name, resolving the id is left to toSingleInterestPostsRoute;
                    // with neither value, the link fails.
                    interestName.isNotBlank() ->
                        toSingleInterestPostsRoute(interestName, referringParams, appUrl, entryPostId, recommendingCreatorId)
                    else -> deeplinkFailOrNoHandlers(referringParams)
                }
            }
            in WEB_ONLY_ROUTES, "signup" -> {
                // Web-only pages and signup are recorded as failures even though they open, since
                // the app itself shows nothing for them.
                recordDeeplinkFail("web-only-route", "web only route", referringParams)
                // asWebPage false keeps the link as it arrived, so an https link reaches the
                // browser unchanged.
                openInBrowser(appUrl, context, false)
            }
            else -> if (segments.size == 1) {
                // A bare path is a post's short hash (7 characters or fewer) or a creator's name.
                if (route.length <= 7) {
                    // The original-case segment is passed on. "abc1234" (7 characters) is looked
                    // up as a short hash, while "janedoe12" (9) is treated as a creator name.
                    fetchLtkByShortHash(segments.first(), appUrl, referringParams)
                } else {
                    openPublisherByDisplayName(segments.first(), appUrl, referringParams)
                }
            } else {
                // Unknown routes with more than one segment fail.
                deeplinkFailOrNoHandlers(referringParams)
            }
        }
    }

    private fun selectTab(tab: TabScreen, appUrl: String, referringParams: JSONObject) {
        recordDeeplinkSuccess(appUrl, referringParams)
        TabScreen.selectTab(tab)
    }

    private fun startActivity(context: Context, activity: Class<*>, appUrl: String, referringParams: JSONObject) {
        recordDeeplinkSuccess(appUrl, referringParams)
        context.startActivity(Intent(context, activity).apply {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private suspend fun fetchLtkByShortHash(hash: String, appUrl: String, referringParams: JSONObject) {
        // The short-link request and its decoding run on the IO dispatcher; a failure in either
        // gives null.
        val shortLink = withContext(Dispatchers.IO) {
            runCatching { format.decodeFromString(ShortLinkResponse.serializer(), api.shortLink.getShortLink(hash)) }.getOrNull()
        }
        val url = shortLink?.shortLink?.url?.nullIfBlank()
        // An unknown hash falls back to a creator lookup by the same text.
        if (url == null) {
            openPublisherByDisplayName(hash, appUrl, referringParams)
        } else {
            // The resolved link is routed again as if it came from Home, so its own path and
            // autofollow parameter decide the screen. Without a home activity there is no context
            // or owner, and the link fails.
            val params = JSONObject().put("\$canonical_url", url)
            RsApplication.appBase.homeActivity?.let { configureRoutes(params, it, it, false, url) }
                ?: deeplinkFailOrNoHandlers(referringParams)
        }
    }

    /** Follows [key] first when the link asked for it (and a user is signed in), then runs [block]. */
    fun checkForAutoFollow(key: Publisher?, eventName: String, block: () -> Unit) {
        val publisher = key
        // The flag is used up only when a publisher is given and a user is signed in; otherwise it
        // stays set for a later call.
        if (autoFollowRequested && publisher != null && Shortcuts.isUserLoggedIn()) {
            // Cleared before the follow starts, so a second call while the follow is running does
            // not follow again.
            autoFollowRequested = false
            followerViewModel.followPublisher(publisher, CoroutineScope.mainScope) { followed ->
                Timber.d("AppUrlRouter: auto follow for $eventName: $followed")
                // block waits for the follow result and runs whether or not the follow succeeded.
                block()
            }
        } else {
            block()
        }
    }

    /** The product [productId] of [ltk], if it has one. */
    fun getProductFromLtk(productId: String?, ltk: LtkWithPublisher?): Product? {
        if (productId.isNullOrBlank() || ltk == null) return null
        // The LtkWithPublisher's own product list is used when non-null, else the post's list. A
        // blank id or a missing post gives null.
        return (ltk.products ?: ltk.ltk.products).firstOrNull { it.id == productId }
    }

    fun postLtkSelectedEvent(ltkWithPublisher: LtkWithPublisher, ltkFromApi: Product?, route: String?) {
        Timber.d("AppUrlRouter: open post ${ltkWithPublisher.ltk.id} from route $route")
        // route is only logged; the event carries a null product when none was found.
        MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher, ltkFromApi))
    }

    fun recordLtkByIdNotFound(referringParams: JSONObject, onNotFound: () -> Unit) {
        recordDeeplinkFail("invalid-ltk-id", "invalid ltk id", referringParams)
        onNotFound()
    }

    /** The product of a product-only link, looked up by its id. */
    suspend fun fetchProductForProductOnlyDeeplink(productId: String): Product? = withContext(Dispatchers.IO) {
        // Request and parsing run on IO. Network errors and bad JSON are logged and give null, as
        // does an empty product list.
        runCatching {
            GsonRs.gsonRs.fromJson(
                api.product.fetchProductsByIds(listOf(productId), IsFeatureFlag.useNetworkCache()),
                Products::class.java,
            )?.products?.firstOrNull()
        }.onFailure { Timber.e(it, "AppUrlRouter: product $productId") }.getOrNull()
    }

    fun showProductCardForDeeplink(product: Product) {
        // The card shows this product alone, keyed by its id, or by an empty string when the id is
        // null.
        ScreenNavigation.productCardXState.value.showProductCard(
            ShowProductCardCarouselEvent(Products(mutableListOf(product)), product.id ?: "", emptyList())
        )
    }

    /**
     * Opens [appUrl] in the browser, an app other than this one (whose own filters take its web links);
     * [asWebPage] sends a link of the app's own schemes there as its web page.
     */
    fun openInBrowser(appUrl: String, context: Context, asWebPage: Boolean) {
        val url = if (asWebPage && hasScheme(appUrl)) "https://www.shopltk.com/" + stripScheme(appUrl).trimStart('/') else appUrl
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
            // Pins the first handler that is not this app, so the link cannot come back into it.
            // When no other app handles it, first throws and the catch below only logs, opening
            // nothing.
            intent.setPackage(context.packageManager.queryIntentActivities(intent, 0)
                .map { it.activityInfo.packageName }.first { it != context.packageName })
            context.startActivity(intent.apply {
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Exception) {
            Timber.e(e, "AppUrlRouter: no browser for $url")
        }
    }

    /**
     * Opens the video feed of a creator-feed link: the feed's videos after the post the link named.
     */
    suspend fun processDeeplinkVVF(
        videoFeedModelResult: ResponseDataObject<ActivitiesResponse?>,
        ltkWithPublisher: LtkWithPublisher,
        context: Context,
        source: String,
        owner: LifecycleOwner,
    ) {
        // A missing or failed feed is only logged; the post is opened either way.
        if (videoFeedModelResult.responseCode != ResponseCode.Ok || videoFeedModelResult.data == null) {
            Timber.d("AppUrlRouter: no $source video feed, opening the post")
        }
        withContext(Dispatchers.Main) {
            MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher, fromDynamicNotification = true))
        }
    }

    /** The profile id a daily-drops link names: `dailydrops/<id>` or `?profileId=<id>`. */
    fun getDailyDropsTargetProfileId(appUrl: String): String? =
        getParamValue(appUrl, "profileId").nullIfBlank()
            ?: stripParams(stripServer(stripScheme(appUrl))).trim('/').split('/').getOrNull(1)?.nullIfBlank()

    /** Profile ids compare without case, dashes or surrounding blanks. */
    fun toDailyDropsProfileMatchKey(profileId: String?): String =
        profileId.orEmpty().trim().replace("-", "").lowercase()

    /**
     * These three helpers are identical: each posts the view model itself on the main bus.
     */
    suspend fun showDailyDropsFeed(vm: SwipeableVideoFeedVM) = MainBus.sBus.post(vm)

    suspend fun showFirstCreatorFeed(vm: SwipeableVideoFeedVM) = MainBus.sBus.post(vm)

    suspend fun showCreatorFeed(vm: SwipeableVideoFeedVM) = MainBus.sBus.post(vm)

    /** The id of the interest titled [interestName] (exact title first, else the best search match). */
    suspend fun resolveInterestIdByName(interestName: String): String? {
        // A blank name returns null without searching.
        if (interestName.isBlank()) return null
        // Asks for at most 10 matches, on IO.
        val result = withContext(Dispatchers.IO) { repo.searchInterests(interestName, 10) }
        val interests = result.data.orEmpty()
        // An exact, case-insensitive title match wins, else the first result. Results ["Denim
        // Jackets", "denim"] for "Denim" give "denim"; a blank id gives null.
        return (interests.firstOrNull { it.title.equals(interestName, ignoreCase = true) } ?: interests.firstOrNull())
            ?.id?.nullIfBlank()
    }
}

/** Opens the creator's gift guides. */
internal fun openGiftGuidePublisher(publisher: Publisher) {
    // The account id is passed as text, with the profile id and the home activity, which may be
    // null.
    val profile = publisher.profile
    ScreenNavigation.showProfileGiftGuides(
        RsApplication.appBase.homeActivity,
        profile.rsAccountId.toString(),
        profile.id,
    )
}

/**
 * Same as a no-handler failure: records it, hides loading and notifies the app mode.
 */
internal fun giftGuideNoMatchFallback(referringParams: JSONObject) = AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)

/**
 * Only records the failure; unlike giftGuideNoMatchFallback, it hides no loading and leaves the
 * app mode alone.
 */
internal fun giftGuideFailure(referringParams: JSONObject) =
    AppUrlRouter.recordDeeplinkFail("invalid-profile-name-for-gift-guide", "invalid profile name for gift guide", referringParams)

internal fun showReferringParamsFallback(referringParams: JSONObject) = AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)

/** Shows the creator's collections screen with this state. */
internal fun CreatorCollectionsDataVM.showCreatorCollectionsVm() = CreatorCollectionsNavigator(this).run()
