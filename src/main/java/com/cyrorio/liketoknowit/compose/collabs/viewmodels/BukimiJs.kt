/*
 * Builds JavaScript source strings that the app runs inside the collabs WebView to seed the page
 * with the device locale, the package name and the signed-in user's tokens, and to route page
 * messages to a native interface. earlyInjectJs reads the current user and the build-environment
 * suffix from CollabsScreenVM and turns each token that is present into localStorage writes. It
 * wraps those writes with a one-time JSON.parse patch and a webkit.messageHandlers shim.
 * legacyBearerAccessTokenOverrideJs and refreshAuthLocalStorageJs later rewrite some of the same
 * keys, so the order in which their scripts run decides which token a shared key ends up holding.
 */
package com.cyrorio.liketoknowit.compose.collabs.viewmodels

import android.content.Context
import com.cyrorio.liketoknowit.account.User
import java.util.Locale
import org.json.JSONObject

/**
 * JavaScript snippets injected into the collabs WebView.
 */
object BukimiJs {

    /**
     * JSONObject.quote returns a double-quoted literal with quotes, backslashes and control
     * characters escaped, so token text cannot close the literal early; for example a"b becomes
     * "a\"b".
     */
    private fun escapeForJs(value: String): String = JSONObject.quote(value)

    /**
     * Only the value is escaped, while the key goes inside single quotes as it stands, so keys
     * must contain no single quotes. The trailing "; " lets calls be concatenated. For example
     * ("idToken", "x") yields localStorage.setItem('idToken', "x");
     */
    private fun localStorageSetRaw(key: String, value: String): String =
        "localStorage.setItem('$key', ${escapeForJs(value)}); "

    /** Installs once: non-JSON JWT strings are returned unchanged by JSON.parse. */
    private fun jsonParseJwtFallbackInstallJs(): String = """try {
    if (!window.__ltkJsonParseJwtFallback) {
        window.__ltkJsonParseJwtFallback = true;
        var origParse = JSON.parse;
        JSON.parse = function(text) {
            try {
                return origParse.call(JSON, text);
            } catch (e) {
                if (typeof text === 'string' && text.length > 30 && text.indexOf('.') > 0 &&
                        text.split('.').length === 3 && text.startsWith('eyJ')) {
                    return text;
                }
                throw e;
            }
        };
    }
} catch (e) { /* ignore */ }"""

    /**
     * Builds the script injected early into the page: device locale as `window.locale`,
     * the bundle id, the current auth tokens and the message-handler polyfill.
     */
    fun earlyInjectJs(context: Context): String {
        // Locale.toString gives the underscore form such as en_US, not a hyphenated language tag,
        // and the page receives that form.
        val locale = Locale.getDefault().toString()
        val packageName = context.packageName

        // A missing user or a missing authToken makes token null, so every token block below
        // becomes empty. The script still sets the locale, the bundle id, BYPASS_REFRESH_CHECK and
        // the message shim.
        val token = User.getCurrentUser()?.authToken
        // Each token is checked on its own, so a missing id or refresh token drops only the keys
        // that hold it.
        val accessToken = token?.accessToken
        val idToken = token?.id
        val refreshToken = token?.refreshToken
        // The suffix is appended to every prefixed key, so these writes line up with the keys used
        // by the other two builders.
        val env = CollabsScreenVM.getBuildEnvSuffix()

        // Escape all interpolated values to prevent JavaScript injection
        val tokenStorageJs = if (token != null && accessToken != null) {
            // The access token is written under three keys: the plain one, the collabs_ one and
            // the environment-suffixed one.
            localStorageSetRaw("accessToken", accessToken) +
                localStorageSetRaw("collabs_access_token", accessToken) +
                localStorageSetRaw("auth0-access-token$env", accessToken)
        } else {
            ""
        }
        // The id token is also stored under the suffixed authentication-code key, which
        // legacyBearerAccessTokenOverrideJs may later overwrite with the access token.
        val idTokenStorageJs = if (token != null && idToken != null) {
            localStorageSetRaw("idToken", idToken) +
                localStorageSetRaw("auth0-authentication-code$env", idToken) +
                localStorageSetRaw("auth0-id-token$env", idToken)
        } else {
            ""
        }
        // The refresh token goes under two keys, a plain one and a suffixed one.
        val refreshTokenStorageJs = if (token != null && refreshToken != null) {
            localStorageSetRaw("refreshToken", refreshToken) +
                localStorageSetRaw("auth0-refresh-token$env", refreshToken)
        } else {
            ""
        }
        val expiresAtJs = if (token != null) {
            // This block runs whenever a token object exists, even if its access token is null.
            // The Long is stored as a quoted string, so 42 becomes "42", and the page has to parse
            // it back into a number.
            localStorageSetRaw("expiresAt", token.accessTokenExpirationTime.toString())
        } else {
            ""
        }

        // Everything runs inside an IIFE whose first check returns early in iframes, so none of
        // the steps below run there. The JSON.parse patch is installed before any token is
        // written. Each run reassigns the handlers so that SPA navigation gets fresh ones, while
        // the window flag keeps the 'message' listener to a single attachment.
        return """
                (function() {
                    // Prevent execution inside iframes (like Facebook pixel wrappers)
                    try {
                        if (window.self !== window.top) return;
                    } catch (e) {
                        return; // Accessing window.top threw a cross-origin DOMException
                    }

                    // ltk-identity calls JSON.parse(localStorage.getItem(...)) on token strings; raw JWTs
                    // are not valid JSON. Fetch/XHR often uses getItem directly for Bearer — so we must
                    // store raw tokens, and make JSON.parse return the JWT when parse would otherwise throw.
                    ${jsonParseJwtFallbackInstallJs()}

                    // Step 1: Inject the device locale
                    window.locale = ${escapeForJs(locale)};
                    
                    // Step 2: Inject the bundle ID
                    try { localStorage.setItem('bukimi-app-bundle-id', ${escapeForJs(packageName)}); } catch (e) { /* ignore */ }
                    
                    // Step 3: Inject auth tokens (values escaped to prevent JS injection)
                    try {
                        $tokenStorageJs
                        $idTokenStorageJs
                        $refreshTokenStorageJs
                        $expiresAtJs
                        localStorage.setItem('BYPASS_REFRESH_CHECK', 'true');
                    } catch (e) { /* ignore */ }
                    
                    // Step 4: Inject polyfill
                    if (!window.webkit) { window.webkit = {}; }
                    if (!window.webkit.messageHandlers) { window.webkit.messageHandlers = {}; }
                    
                    var eventNames = ['bukimiRefreshAuth','bukimiStoreAsCookie','bukimiStoreAsLocalStorage', 'bukimiRegisterEvent', 'bukimiToolbarUpdate', 'createNewPost', 'sharePost', 'navigate', 'open', 'injectCustomScript', 'presentationDismissed'];

                    eventNames.forEach(function(name) {
                        // For SPAs, we need to overwrite the polyfill in case the web view context changes
                        window.webkit.messageHandlers[name] = {
                            postMessage: function(data) {
                                if (window['bukimi-ios']) {
                                    var payload = typeof data === 'string' ? data : JSON.stringify(data);
                                    if (typeof window['bukimi-ios'][name] === 'function') {
                                        window['bukimi-ios'][name](payload);
                                    } else {
                                        // For older Android WebViews where methods aren't listed as "function"
                                        try {
                                            window['bukimi-ios'][name](payload);
                                        } catch (e) {
                                            console.warn('Android Bukimi interface method failed for ' + name, e);
                                        }
                                    }
                                } else {
                                    console.warn('Android Bukimi interface (bukimi-ios) is not defined');
                                }
                            }
                        };
                    });

                    // Remove existing event listener if possible, otherwise we risk attaching it multiple times on SPA routes.
                    if (!window.bukimiMessageListenerAttached) {
                        window.bukimiMessageListenerAttached = true;
                        window.addEventListener('message', function(event) {
                            try {
                                var messageData = event.data;
                                if (messageData && messageData.name === 'bukimiRegisterEventAck') {
                                    console.log('Successfully registered event: ' + messageData.data.eventName);
                                }
                            } catch (e) {
                            }
                        });
                    }
                })();
            """.trimIndent()
    }

    /**
     * Stores the current access token under the legacy auth-code key in localStorage and
     * cookies; returns null when there is no access token.
     */
    fun legacyBearerAccessTokenOverrideJs(): String? {
        // A null result means there is nothing to inject, and the caller has to handle that case.
        val authToken = User.getCurrentUser()?.authToken ?: return null
        val accessToken = authToken.accessToken

        // An empty token also yields null, so no cookie is ever set with an empty value.
        if (accessToken.isNullOrEmpty()) return null

        val env = CollabsScreenVM.getBuildEnvSuffix()
        // The token is quoted once and reused three times. In the cookie strings, concatenating
        // the literal yields the raw token text at runtime.
        val accessTokenJs = escapeForJs(accessToken)
        // earlyInjectJs and refreshAuthLocalStorageJs fill this same key with the id token.
        // Running this script after them switches the key to the access token, and a later refresh
        // switches it back.
        val authCodeKey = "auth0-authentication-code$env"

        // Two cookies are set, both with path=/, secure and samesite=none. The shared one uses a
        // domain made by dropping the first host label, so a.b.c becomes .b.c, while a two-label
        // host b.c stays .b.c. The second cookie is host-only. Errors are swallowed, and unlike
        // earlyInjectJs this script has no iframe guard.
        return """
            (function() {
                try {
                    localStorage.setItem('$authCodeKey', $accessTokenJs);
                    // The legacy SPA also reads Cookies.get(AUTH0_CODE) (cookie wins in some code paths).
                    // Keep both shared-domain and host-only cookies on the access token so profile and
                    // messaging/custom-collabs resolve a valid Bearer without losing shared auth context.
                    // Derive the shared parent domain from the current host (strip the first label) so
                    // prod (collaborations.market.example -> .market.example) and QA
                    // (collaborations.qamarket.example -> .qamarket.example) each get a domain the browser
                    // accepts; a hard-coded .market.example would be ignored on the QA host.
                    var hostParts = location.hostname.split('.');
                    var sharedDomain = hostParts.length > 2 ? '.' + hostParts.slice(1).join('.') : '.' + location.hostname;
                    // SameSite=None (Secure) is required: the creator surfaces load each other in nested
                    // browsing contexts (the messaging SPA iframes/handoffs to collaborations.*), so a
                    // Lax/Strict cookie would be dropped on those cross-site sub-requests and the Bearer
                    // would not resolve. It mirrors the shared parent-domain Auth0 cookie's own semantics.
                    document.cookie = '$authCodeKey=' + $accessTokenJs + '; path=/; domain=' + sharedDomain + '; secure; samesite=none';
                    document.cookie = '$authCodeKey=' + $accessTokenJs + '; path=/; secure; samesite=none';
                } catch (e) { /* ignore */ }
            })();
        """.trimIndent()
    }

    /**
     * Updates the WebView's local storage with refreshed authentication tokens.
     * Values are escaped to prevent JavaScript injection from unexpected token content.
     */
    fun refreshAuthLocalStorageJs(
        accessToken: String,
        idToken: String,
        refreshToken: String,
        accessTokenExpirationTime: Long
    ): String {
        // This is the same suffix earlyInjectJs uses, so the refresh overwrites exactly the keys
        // it wrote.
        val env = CollabsScreenVM.getBuildEnvSuffix()
        // The expiration time becomes a decimal string, so 3600L is stored as "3600".
        val expiresAt = accessTokenExpirationTime.toString()
        // This script is neither wrapped in an IIFE nor guarded against iframes. It first installs
        // the JSON.parse patch, whose window flag keeps the wrap to one even if earlyInjectJs
        // already ran. The patched JSON.parse calls the original, and when that throws it returns
        // the input unchanged if the input is a string longer than 30 characters, has a dot after
        // index 0, splits into exactly three parts and starts with the shim's prefix; otherwise it
        // rethrows. Unlike earlyInjectJs, failures are logged with console.error instead of being
        // ignored.
        return """
            try {
                ${jsonParseJwtFallbackInstallJs()}
                localStorage.setItem('accessToken', ${quoteJs(accessToken)});
                localStorage.setItem('collabs_access_token', ${quoteJs(accessToken)});
                localStorage.setItem('idToken', ${quoteJs(idToken)});
                localStorage.setItem('refreshToken', ${quoteJs(refreshToken)});
                localStorage.setItem('expiresAt', ${quoteJs(expiresAt)});
                localStorage.setItem('auth0-access-token$env', ${quoteJs(accessToken)});
                localStorage.setItem('auth0-authentication-code$env', ${quoteJs(idToken)});
                localStorage.setItem('auth0-refresh-token$env', ${quoteJs(refreshToken)});
                localStorage.setItem('auth0-id-token$env', ${quoteJs(idToken)});
                localStorage.setItem('BYPASS_REFRESH_CHECK', 'true');
            } catch (e) {
                console.error('Failed to update local storage after token refresh', e);
            }
        """.trimIndent()
    }

    /** JSON-quotes a string so it can be embedded as a JS string literal. */
    private fun quoteJs(s: String): String = JSONObject.quote(s)
}
