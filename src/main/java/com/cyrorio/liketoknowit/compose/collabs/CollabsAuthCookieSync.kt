/*
 * Mirrors the signed-in user's token fields into WebView cookies on the collabs origin, the
 * brand-discovery origin and each API gateway origin, or expires them when there is no access
 * token. syncFromCurrentUser fingerprints the token, returns early if it matches the last sync,
 * resolves the collabs origin, then either clears or applies the cookie set, flushes, and only
 * then records the fingerprint. All cookie writes go through parentCookieDomain, so each host's
 * cookies are scoped to its two-label parent domain. The volatile fingerprint is the only state
 * kept between calls.
 */
package com.cyrorio.liketoknowit.compose.collabs

import android.net.Uri
import android.webkit.CookieManager
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import timber.log.Timber

/**
 * Copies the signed-in user's Auth0 tokens from native storage into WebView cookies for the
 * collabs web app, the brand-discovery host and the API gateway hosts.
 */
internal object CollabsAuthCookieSync {
    private const val MAX_COOKIE_VALUE_CHARS = 3800

    /**
     * Starts at Int.MIN_VALUE rather than 0, the fingerprint of a null token, so a first call with
     * nobody signed in still clears cookies; a token with every field null fingerprints to
     * 31*31*527 = 506447, also distinct from 0.
     */
    @Volatile
    private var lastSyncedAuthFingerprint: Int = Int.MIN_VALUE

    /** Hash of the token fields, used to skip redundant cookie writes. */
    internal fun fingerprintFor(auth: AuthToken?): Int =
        if (auth == null) 0
        else 31 * (31 * (527 + (auth.accessToken?.hashCode() ?: 0)) + (auth.id?.hashCode() ?: 0)) +
            (auth.refreshToken?.hashCode() ?: 0)

    /**
     * Writes the session cookies for the current user, or clears them when nobody is signed in.
     * Calls with the same [User.authToken] fingerprint as the last sync do nothing unless [force] is true.
     */
    @JvmOverloads
    fun syncFromCurrentUser(force: Boolean = false) {
        val user = User.currentUser
        val auth = user?.authToken
        val fp = fingerprintFor(auth)
        // Because the fingerprint is stored only after a successful flush, any early return below
        // leaves it unchanged and the next call retries.
        if (!force && fp == lastSyncedAuthFingerprint) {
            return
        }

        val base = "https://creator.storefront.example/".trim().trimEnd('/')
        val collabsUri = try {
            Uri.parse(base)
        } catch (e: Exception) {
            Timber.w("CollabsAuthCookieSync: invalid COLLABS_WEB_URL")
            return
        }
        // A missing scheme falls back to https, but a missing host aborts the whole sync.
        val scheme = collabsUri.scheme ?: "https"
        val host = collabsUri.host ?: run {
            Timber.w("CollabsAuthCookieSync: no host in COLLABS_WEB_URL")
            return
        }
        val collabsOrigin = "$scheme://$host"
        // The suffix is appended to every auth0-* cookie name, and clearSessionCookies builds the
        // same suffixed names so they match.
        val suffix = CollabsScreenVM.getBuildEnvSuffix()
        val cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)

        // A token whose access token is null or empty counts as signed out, even if the id or
        // refresh token is present.
        if (auth == null || auth.accessToken.isNullOrEmpty()) {
            clearSessionCookies(cm, suffix, collabsOrigin, host)
            cm.flush()
            lastSyncedAuthFingerprint = fp
            return
        }

        // Each origin receives the identical cookie set: collabs first, then brand discovery if
        // configured, then every gateway origin.
        applyAuthCookies(auth, cm, suffix, collabsOrigin, host)
        brandDiscoveryCookieOrigin()?.let { (origin, domainHost) ->
            applyAuthCookies(auth, cm, suffix, origin, domainHost)
        }
        // Same cookies for the API gateway hosts.
        apiGatewayCookieOrigins().forEach { origin ->
            val domainHost = Uri.parse(origin).host ?: return@forEach
            applyAuthCookies(auth, cm, suffix, origin, domainHost)
        }
        // Flushing persists the cookies before the fingerprint marks this token as synced.
        cm.flush()
        lastSyncedAuthFingerprint = fp
    }

    /** Distinct `scheme://host` origins of the API gateway hosts that also need the session cookies. */
    internal fun apiGatewayCookieOrigins(): List<String> {
        return listOf(
            "https://prod-api-gateway.service.example/api/app/v1/",
            "https://api-gateway.service.example/api/app/v3/",
            "https://api-gateway.service.example/api/app/v2/",
            "https://api-gateway.service.example/api/creator-account-service/v1/",
            "https://tyk-gateway.service.example/api/"
        )
            .mapNotNull { raw ->
                if (raw.isBlank()) return@mapNotNull null
                val u = try {
                    Uri.parse(raw.trim())
                } catch (e: Exception) {
                    return@mapNotNull null
                }
                val sc = u.scheme ?: "https"
                val h = u.host ?: return@mapNotNull null
                "$sc://$h"
            }
            .distinct()
    }

    /** Sets one cookie on [origin]; empty and overly long values are skipped. */
    private fun setNamedCookieAt(
        cm: CookieManager, origin: String, domainHost: String, name: String, value: String
    ) {
        if (value.isEmpty()) return
        if (value.length > MAX_COOKIE_VALUE_CHARS) {
            Timber.w("CollabsAuthCookieSync: skip cookie %s (value too long)", name)
            return
        }
        // For "creator.storefront.example" the Domain attribute is ".storefront.example", so
        // sibling subdomains also receive the cookie.
        val domain = parentCookieDomain(domainHost)
        // Max-Age 604800 is seven days; SameSite=None is paired with Secure.
        val attrs = "Path=/; Secure; SameSite=None; Max-Age=604800"
        val line = "$name=$value; $attrs; Domain=$domain"
        cm.setCookie(origin, line)
    }

    private fun applyAuthCookies(
        auth: AuthToken, cm: CookieManager, suffix: String, collabsOrigin: String, collabsHost: String
    ) {
        // The access token is written under two names here and one suffixed name below; null
        // fields skip their cookies, and empty ones are dropped by setNamedCookieAt.
        auth.accessToken?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "accessToken", it) }
        auth.accessToken?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "collabs_access_token", it) }
        auth.id?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "idToken", it) }
        auth.refreshToken?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "refreshToken", it) }

        auth.accessToken?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "auth0-access-token$suffix", it) }
        auth.id?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "auth0-authentication-code$suffix", it) }
        auth.id?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "auth0-id-token$suffix", it) }
        auth.refreshToken?.let { setNamedCookieAt(cm, collabsOrigin, collabsHost, "auth0-refresh-token$suffix", it) }

        // Written on every apply, which happens only when the access token is non-empty.
        setNamedCookieAt(cm, collabsOrigin, collabsHost, "user_type", "influencer")
    }

    /**
     * Returns the origin plus its bare host for cookie scoping, or null if the string is blank,
     * unparseable or has no host.
     */
    private fun brandDiscoveryCookieOrigin(): Pair<String, String>? {
        val configured = "https://prod-brand-discovery.service.example".trim().trimEnd('/')
        if (configured.isEmpty()) return null
        val u = try {
            Uri.parse(configured)
        } catch (e: Exception) {
            return null
        }
        val sc = u.scheme ?: "https"
        val host = u.host ?: return null
        return Pair("$sc://$host", host)
    }

    private fun clearSessionCookies(
        cm: CookieManager,
        suffix: String,
        collabsOrigin: String,
        collabsHost: String
    ) {
        // These names must match the ones applyAuthCookies writes, including the suffix, or stale
        // cookies survive sign-out.
        val names = buildList {
            addAll(listOf("accessToken", "collabs_access_token", "idToken", "refreshToken", "user_type"))
            add("auth0-access-token$suffix"); add("auth0-authentication-code$suffix"); add("auth0-id-token$suffix")
            add("auth0-refresh-token$suffix")
        }
        for (name in names) {
            expireCookie(cm, collabsOrigin, collabsHost, name)
        }
        // Expiry runs on the collabs origin and each gateway origin.
        for (o in apiGatewayCookieOrigins()) {
            val h = Uri.parse(o).host ?: continue
            for (name in names) {
                expireCookie(cm, o, h, name)
            }
        }
    }

    private fun expireCookie(cm: CookieManager, origin: String, domainHost: String, name: String) {
        val domain = parentCookieDomain(domainHost)
        // An empty value with Max-Age=0 replaces the cookie only because Path and Domain match the
        // ones used when it was set.
        val line =
            "$name=; Path=/; Secure; SameSite=None; Max-Age=0; Domain=$domain"
        cm.setCookie(origin, line)
    }

    /**
     * Registrable-ish cookie domain for Set-Cookie: `.example.com` for `creator.example.com`.
     * A host without a second label is just prefixed with a dot.
     */
    internal fun parentCookieDomain(host: String): String {
        val parts = host.split('.')
        // "creator.example.com" gives ".example.com"; "localhost" gives ".localhost".
        return if (parts.size < 2) ".$host" else "." + parts.takeLast(2).joinToString(".")
    }
}
