/*
 * Holds the session's AppAuth objects and flags in transient fields and picks the consumer or
 * creator settings from an integer user type. The two settings objects are built once from shared
 * constants.
 */
package com.cyrorio.liketoknowit.account.auth0.config

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

/**
 * Auth0 tenant settings and the AppAuth state of the current session.
 *
 * The tenant settings point at this machine (a local Auth0 stand-in on https://localhost); no real
 * tenant, client or key is configured. User.saveAuth0Config() stores this object with Gson, and
 * only [configUserType] is kept: the AppAuth state is stored by AuthStatePersist, and the rest is
 * rebuilt at start.
 */
class Auth0Config {

    /**
     * 0 = consumer, 1 = creator (publisher). The creator settings ask for the ltk.publisher scope,
     * so setting 1 before a token request escalates the session.
     */
    var configUserType: Int = 0

    /**
     * This is kotlin.jvm.Transient, which makes the JVM field transient, and Gson skips transient
     * fields by default.
     */
    @Transient
    var auth0State: AuthState? = null

    @Transient
    var serviceConfig: AuthorizationServiceConfiguration? = null

    @Transient
    var isInitializing: Boolean = false

    @Transient
    var isInitialized: Boolean = false

    /** userinfo_endpoint of the discovery document, "" when none was discovered. */
    @Transient
    var userInfoEndpoint: String = ""

    /** The settings of the current user type. */
    val configs: Configs?
        get() = if (configUserType == 1) CREATOR_CONFIGS else CONSUMER_CONFIGS

    /** Forgets the session: the user type and the AppAuth state. The tenant's endpoints stay. */
    fun clearAll() {
        // Back to consumer, so configs returns the consumer settings afterwards.
        configUserType = 0
        // Clears the state in memory only. AuthStatePersist.writeAuthState must run afterwards to
        // drop the stored copy, as AuthLogout does.
        auth0State = null
    }

    /**
     * The settings of one user type. The two instances below differ only in their scopes.
     */
    class Configs(
        val comAuth0Domain: String,
        val comAuth0ClientId: String,
        val comAuth0RedirectUrl: String,
        val comAuth0LoginScopes: String,
        val comAuth0LoginAudience: String
    )

    companion object {
        const val AUTH0_DOMAIN = "localhost"
        const val AUTH0_CLIENT_ID = "ltk-android-local"
        const val AUTH0_REDIRECT_URL = "com.cyrorio.liketoknowit.auth://localhost/android/com.cyrorio.liketoknowit/callback"
        const val AUTH0_AUDIENCE = "https://localhost/api"
        const val CONSUMER_SCOPES = "openid profile email offline_access associations profile-write ltk.consumer"
        /**
         * Worked example: the creator scopes are the consumer string, one space, then
         * ltk.publisher, so every consumer scope is kept.
         */
        const val CREATOR_SCOPES = "$CONSUMER_SCOPES ltk.publisher"

        /**
         * Built once with the companion object. configs, though declared nullable, always returns
         * one of these two shared instances.
         */
        private val CONSUMER_CONFIGS =
            Configs(AUTH0_DOMAIN, AUTH0_CLIENT_ID, AUTH0_REDIRECT_URL, CONSUMER_SCOPES, AUTH0_AUDIENCE)
        private val CREATOR_CONFIGS =
            Configs(AUTH0_DOMAIN, AUTH0_CLIENT_ID, AUTH0_REDIRECT_URL, CREATOR_SCOPES, AUTH0_AUDIENCE)
    }
}
