package com.cyrorio.liketoknowit.app

import com.cyrorio.liketoknowit.account.ui.UpdateEmailActivity
import com.cyrorio.liketoknowit.account.ui.UpdatePasswordActivity
import com.cyrorio.liketoknowit.compose.composablehostfragment.ComposableHostFragment
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GlobalSearchComposeNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.ltkviewer.compose.LtkViewerComposeFragment
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.CreatePostFragment
import com.cyrorio.liketoknowit.settings.DebugFragment
import com.cyrorio.liketoknowit.settings.privacysettings.PrivacySettingsFragment

// Page route constants; screens resolved through getTypeByClass get a /page/<slug> type.
object FragmentType {
    const val LOGIN_PAGE = "/page/login"
    const val SIGNUP_PAGE = "/page/signup"


    const val DEBUG_PAGE = "/page/debug"


    const val ACCOUNT_MENU_PAGE = "/page/account-menu"
    const val ACCOUNT_PRIVACY_PAGE = "/page/account-privacy"
    const val ACCOUNT_EMAIL_PAGE = "/page/account-email"
    const val ACCOUNT_PASSWORD_PAGE = "/page/account-password"
    const val MY_FEED_PAGE = "/page/feed"
    const val PRODUCT_PEEK_PAGE = "/page/product-peek"

    const val PUBLISHER_PAGE = "/page/publisher"

    const val SINGLE_LTK_PAGE = "/page/single-ltk"
    const val HOME_FEED_PAGE = "/page/home-feed"


    const val SPLASH_PAGE = "/page/splash"



    const val PUB_CREATE_POST_PAGE = "/page/publish/create-post"

    const val WISH_LIST_PAGE = "/page/wish-list"
    const val FAVORITES_PAGE = "/page/favorites"
    const val FAVORITE_PRODUCTS_PAGE = "/page/favorite-products"
    const val FAVORITE_POSTS_PAGE = "/page/favorite-posts"

    const val LIKES_PAGE = "/page/likes"

    // Discover slug.
    const val DISCOVER_PAGE = "/page/discover"

    // Watch slug. Same string as SVF_PAGE.
    const val WATCH_PAGE = "/page/full-bleed-video"

    // Consumer Profile (You tab) slug.
    const val CONSUMER_PROFILE_PAGE = "/page/you"

    // Creators tab slug.
    const val CREATORS_PAGE = "/page/creators"

    // Activity Center tab slug.
    const val ACTIVITY_CENTER_PAGE = "/page/activity-center"

    // Fullscreen video slug; same string as WATCH_PAGE.
    const val SVF_PAGE = "/page/full-bleed-video"
    const val CREATOR_COLLECTIONS_PAGE = "/page/creator-collection"


    const val SEARCH_PAGE = "/page/search"
    const val GEN_CHAT_PAGE = "/page/gen-chat"

    const val COLLABS_PAGE = "/page/collaborations"

    @Deprecated(
        message = "Use DISCOVER_PAGE — V2 Discover now emits the iOS-canonical slug. Only the dual-emit mirror in OnTabSelectedV2Discover still references this constant.",
        replaceWith = ReplaceWith("FragmentType.DISCOVER_PAGE", "com.cyrorio.liketoknowit.app.FragmentType"),
    )
    /**
     * Kept internal so it can only be referenced inside this module.
     */
    internal const val DISCOVER_IOS_PAGE = "/page/discover-ios-parity"

    const val INFLUENCER_CAROUSEL_PAGE = "/page/influencer-carousel"

    const val MENU_PAGE = "/page/menu"

    /**
     * Always returns a non-null slug, falling back to one built from the class or name when no row
     * matches.
     */
    fun getTypeByClass(clazz: Class<*>, clazzName: String? = null): String =
        FragmentTypeEnum.getTypeByClass(clazz, clazzName)

    /**
     * True only for rows declared with sendToBraze = true.
     */
    fun isSendToBraze(clazz: Class<*>, clazzName: String? = null): Boolean =
        FragmentTypeEnum.isSendToBraze(clazz, clazzName)

    /**
     * Each row maps a screen class, and optionally a name, to its page slug. Several rows share a
     * class and differ only by name, and some slugs repeat, so a slug does not identify a single
     * row.
     */
    private enum class FragmentTypeEnum(
        private val type: String,
        private val clazz: Class<out Any>,
        private val clazzName: String = "",
        private val sendToBraze: Boolean = false
    ) {
        // Rows with no name keep the "" default and match by class alone unless an empty name is
        // passed.
        ACCOUNT_PRIVACY(FragmentType.ACCOUNT_PRIVACY_PAGE, PrivacySettingsFragment::class.java),
        ACCOUNT_EMAIL(FragmentType.ACCOUNT_EMAIL_PAGE, UpdateEmailActivity::class.java),
        ACCOUNT_PASSWORD(FragmentType.ACCOUNT_PASSWORD_PAGE, UpdatePasswordActivity::class.java),
        PUB_CREATE_POST(FragmentType.PUB_CREATE_POST_PAGE, CreatePostFragment::class.java, sendToBraze = true),
        MY_LISTS(FragmentType.FAVORITES_PAGE, FavoritesContainerVM::class.java, "my-lists", sendToBraze = true),

        // V2 Bottom Navigation NavKeys
        FOLLOWING_FEED(FragmentType.HOME_FEED_PAGE, TabScreen.Feed::class.java, TabScreen.Feed.name),

        WISH_LIST(FragmentType.WISH_LIST_PAGE, ComposableHostFragment::class.java, "WISHLIST"),
        FAVORITE_PRODUCTS(FragmentType.FAVORITE_PRODUCTS_PAGE, ComposableHostFragment::class.java, "FAVORITE_PRODUCTS"),
        FAVORITE_POSTS(FragmentType.FAVORITE_POSTS_PAGE, ComposableHostFragment::class.java, "FAVORITE_POSTS"),

        // Discover dashboard Nav Key.
        DISCOVER(FragmentType.DISCOVER_PAGE, TabScreen.Discover::class.java, TabScreen.Discover.name),

        // Watch feed Nav Key.
        WATCH(FragmentType.WATCH_PAGE, TabScreen.Watch::class.java, TabScreen.Watch.name),

        // Consumer Profile (You tab) Nav Key.
        CONSUMER_PROFILE(FragmentType.CONSUMER_PROFILE_PAGE, TabScreen.ConsumerProfile::class.java, TabScreen.ConsumerProfile.name),

        // Creators tab Nav Key.
        CREATORS(FragmentType.CREATORS_PAGE, TabScreen.Creators::class.java, TabScreen.Creators.name),

        // Activity Center tab Nav Key.
        ACTIVITY_CENTER(FragmentType.ACTIVITY_CENTER_PAGE, TabScreen.ActivityCenter::class.java, TabScreen.ActivityCenter.name),

        // Fullscreen video Nav Key; shares the Watch slug.
        SVF(FragmentType.SVF_PAGE, Screen.FullScreenVideo::class.java, "SVF"),

        CREATOR_COLLECTIONS(FragmentType.CREATOR_COLLECTIONS_PAGE, ComposableHostFragment::class.java, "CREATOR_COLLECTIONS"),
        SEARCH(FragmentType.SEARCH_PAGE, ComposableHostFragment::class.java, "SEARCH"),
        // Global Search Nav Key, mapped to the /page/search slug.
        GLOBAL_SEARCH_COMPOSE(FragmentType.SEARCH_PAGE, GlobalSearchComposeNavKey::class.java, "GlobalSearchCompose"),
        INFLUENCER_CAROUSEL(FragmentType.INFLUENCER_CAROUSEL_PAGE, ComposableHostFragment::class.java, "INFLUENCER_CAROUSEL"),

        DEBUG(FragmentType.DEBUG_PAGE, DebugFragment::class.java, "DebugFragment"),
        MENU_HOST(FragmentType.ACCOUNT_MENU_PAGE, MenuHostFragment::class.java, "MenuHostFragment"),
        // LTK Viewer fragment.
        LTK_VIEWER(FragmentType.SINGLE_LTK_PAGE, LtkViewerComposeFragment::class.java, "LtkViewerComposeFragment");

        companion object {

            /**
             * Unmatched classes fall back to "/page/<slug>", using clazzName when it is non-empty
             * and the simple class name otherwise; e.g. an unlisted FooFragment with no name gives
             * "/page/FooFragment".
             */
            fun getTypeByClass(clazz: Class<*>, clazzName: String? = null): String {
                return (entries.find { it.clazz == clazz && it.clazzName == clazzName } ?: entries.find {
                    // A row matching both class and name wins; otherwise the first match in
                    // declaration order on either its class or its name wins, so order matters:
                    // ComposableHostFragment rows such as WISH_LIST shadow every later row with
                    // that class when the class is passed without a matching name. Rows without
                    // a name hold "", so passing clazzName = "" with an unlisted class matches
                    // ACCOUNT_PRIVACY.
                    it.clazz == clazz || it.clazzName == clazzName
                })?.type ?: ("/page/${if (clazzName.isNullOrEmpty()) clazz.simpleName else clazzName}")
            }

            /**
             * Uses the first match on class or name in declaration order, so a row that shadows
             * another also decides its Braze flag; unmatched classes give false.
             */
            fun isSendToBraze(clazz: Class<*>, clazzName: String? = null): Boolean {
                return entries.find {
                    it.clazz == clazz || it.clazzName == clazzName
                }?.sendToBraze ?: false
            }
        }
    }
}
