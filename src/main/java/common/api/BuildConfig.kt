/*
 * Holds build and environment settings as plain mutable properties that other code reads, for
 * example through api.buildConfig. Every string defaults to empty except the application id, and
 * debug mode starts enabled. Callers that build URLs from these values therefore get only relative
 * paths until real values are assigned.
 */
package common.api

class BuildConfig {
    // @formatter:off
    var IS_DEBUG: Boolean = true
    var APPLICATION_ID: String = "com.cyrorio.liketoknowit.debug"
    var BUILD_TYPE: String = ""
    var FLAVOR: String = ""
    var VERSION_NAME: String = ""
    var API_AUTH_URL: String = ""
    var API_URL: String = ""
    var API_URL_BASE: String = ""
    var API_URL_BASE_STRIPPED: String = ""
    var API_BRAND_PROFILE_URL: String = ""
    var API_DISCOVERY_URL: String = ""
    var API_URL_ALGOLIA1: String = ""
    var API_URL_ANALYTICS: String = ""
    var API_URL_CREATOR_ANALYTICS: String = ""
    var API_URL_POST_ANALYTICS: String = ""
    var API_URL_CO_API_V1: String = ""
    var API_URL_CO_API_V2: String = ""
    var API_URL_LTK_WEB_V1: String = ""
    var API_URL_PUB_V1: String = ""
    var API_URL_NEW_SCHEME_REDIRECT_V1: String = ""
    var API_URL_NEW_SCHEME_REDIRECT_V2_LINK_SOURCES: String = ""
    var API_URL_V1: String = ""
    var API_URL_V3: String = ""
    var API_URL_SHOPPING_V1: String = ""
    var CONFIG_API_URL: String = ""
    var INFLUENCER_CONFIG_API_URL: String = ""
    var FILES_AUTHORITY: String = ""
    var FINGERPRINT_API_URL: String = ""
    var INFLUENCER_LOGIN_URL: String = ""
    var LINK_NINJA_JS_URL: String = ""
    var PRIVACY_SERVICE_URL: String = ""
    var CYRORIO_CLIENT_ID: String = ""
    var CYRORIO_CLIENT_SECRET: String = ""
    var SEND_WALMART_PIXEL: String = ""
    var KTOR_VERSION: String = ""
    var SDK_VERSION: String = ""
    var APP_VERSION: String = ""
    /**
     * CreatorService appends "accounts/" and an account id straight onto this value, so it needs a
     * trailing slash; an empty value yields just "accounts/<id>".
     */
    var API_CREATOR_ACCOUNTS_SERVICE: String = ""
    var SEARCH_ASSIST_SERVICE_URL: String = ""
    var API_URL_PUB_V2: String = ""
    // @formatter:on

    var VERSION_CODE: Int = 0
}
