/*
 * Keeps the signed-in account's state (email, password, auth token, user info, account settings,
 * policy acceptance) and persists it as Gson JSON, preferring encrypted shared preferences and
 * falling back to plain ones. The companion holds one process-wide current user. It is loaded
 * lazily under a lock on User::class.java, replaced by setCurrentUser and cleared by logOut, and
 * save writes it together with the Auth0 config under the same lock. Most identity answers
 * (publisher status, user and account ids, expiry, Auth0 origin) come from Base64-decoding the
 * payload of the id or access token into a JSONObject and searching its claims recursively. Fields
 * marked @Transient hold caches that Gson skips, so they start empty after a reload.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import applicationstorage.ApplicationStorage
import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.Constants
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.config.Auth0Config
import com.cyrorio.liketoknowit.app.ExpiringCache
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogIdentity
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthType
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureEvaluationContextSync
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptance
import com.cyrorio.liketoknowit.settings.privacysettings.SignedPolicies
import com.cyrorio.liketoknowit.utilities.gson.GsonUtilities
import common.extensions.KotlinExtensions as CommonKotlinExtensions
import models.Auth
import models.CreatorServiceAccount
import models.flows.followinglistflow.FollowingListFlow
import models.presentationservice.PresentationServicePage
import net.openid.appauth.AuthorizationService
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Instances come either from Gson, which rebuilds the saved JSON through the no-arg constructor,
 * or from setCurrentUser; being a KoinComponent lets the fields use inject().
 */
class User : KoinComponent {

    @delegate:Transient
    private val applicationStorage: ApplicationStorage by inject()

    /**
     * Influencer data is not persisted; after a reload, rsUserId and rsAccountId refill it from
     * token claims on first access.
     */
    @Transient
    private var _influencerData: InfluencerData? = null

    @Transient
    var lastPublisherId: String? = null

    @Transient
    var lastAccountId: String? = null

    /**
     * Together with lastPublisherId and lastAccountId this forms a memo for the non-Auth0 paths of
     * publisherId and rsAccountId: both return the cached id while lastAuthToken still equals
     * authToken, and calcPublisherId or calcAccountId refresh the memo otherwise.
     */
    @Transient
    var lastAuthToken: AuthToken? = null

    @Transient
    var authService: AuthorizationService? = null

    private var _algoliaToken: String? = null

    var algoliaToken: String?
        get() = _algoliaToken
        set(value) {
            _algoliaToken = value
        }

    /**
     * Order matters. update(authToken) computes the token's real expiry and calls save, but
     * saveUser serializes sCurrentUser rather than this. During setCurrentUser that save therefore
     * still writes the previous user, and the new user is written by the save at the end of
     * setCurrentUser.
     */
    private constructor(
        email: String?,
        password: String?,
        authToken: AuthToken?,
        userInfo: UserInfoDelta.UserInfo?
    ) {
        update(email, password)
        update(authToken)
        update(userInfo)
    }

    constructor() {}

    /**
     * Clearing the refresh token is enough to make isLoggedIn false; the change is not saved here.
     */
    fun invalidateAuthToken() {
        authToken?.refreshToken = null
    }

    private var _isLoggedIn = false

    // Any time we check the auth token, we re-evaluate the isLoggedIn flag, so a token that
    // could no longer be refreshed is reflected here.
    fun isLoggedIn(): Boolean = isLoggedIn

    /**
     * Renamed for the JVM because this getter and isLoggedIn() would otherwise compile to the same
     * signature. Logged-in means only that the current token carries a refresh token; no expiry is
     * checked.
     */
    @get:JvmName("isLoggedInValue")
    val isLoggedIn: Boolean
        get() {
            val _loggedIn = authToken?.refreshToken != null
            _isLoggedIn = _loggedIn
            return _loggedIn
        }

    /**
     * Keeps influencer data left over from another account from counting: true only when its
     * userEmail matches the stored email as judged by KotlinExtensions.eq.
     */
    val haveInfluencerData: Boolean
        get() {
            Timber.d(
                "(+): haveInfluencerData() influencer email/currentEmail" +
                    _influencerData?.userEmail + "/" + _email
            )
            return KotlinExtensions.eq(influencerData?.userEmail, _email)
        }

    var influencerData: InfluencerData?
        get() = _influencerData
        set(influencerData) {
            _influencerData = influencerData
        }

    /**
     * Gson reads and writes these private backing fields through reflection; SerializedName fixes
     * the JSON keys of the saved user.
     */
    @SerializedName(EMAIL)
    private var _email: String? = null

    val email: String?
        get() = _email

    @SerializedName("password")
    private var _password: String? = null

    @SerializedName("auth_token")
    var _authToken: AuthToken? = null

    @SerializedName("user_info")
    private var _userInfo: UserInfoDelta.UserInfo? = null

    val userInfo: UserInfoDelta.UserInfo?
        get() = _userInfo

    @SerializedName("account_settings")
    var accountSettings: AccountSettings? = null
        private set

    @SerializedName("has_accepted_policies")
    private var policyAcceptance: PolicyAcceptance? = null

    @SerializedName("isDebuggable")
    var isDebuggable: Boolean = false

    fun decreaseFollowersCount() {
        // The elvis binds tighter than the comparison, so a missing settings object counts as zero
        // and the decrement is skipped whenever the count is zero or unknown.
        if (accountSettings?.followedPublishersCount ?: 0 > 0) {
            accountSettings?.decreaseFollowersCount()
        }
    }

    fun increaseFollowersCount() {
        accountSettings?.increaseFollowersCount()
    }

    /**
     * Assigning persists the token to ApplicationStorage first and then replaces the field. It
     * does not call save, so the encrypted user JSON keeps the old token until something else
     * saves.
     */
    var authToken: AuthToken?
        get() {
            return _authToken
        }
        set(authToken) {
            updateApplicationStorage(authToken)
            _authToken = authToken
        }

    @Synchronized
    private fun update(email: String?, password: String?) {
        _email = email
        _password = password
    }

    @Synchronized
    private fun updateApplicationStorage(authToken: AuthToken?) {
        // A null token still saves an Auth whose fields are all null; expiresIn is narrowed to Int
        // for the storage model.
        val auth =
            Auth(
                authToken?.accessToken,
                authToken?.expiresIn?.toInt(),
                authToken?.type,
                authToken?.scope,
                authToken?.refreshToken,
                authToken?.id
            )
        this.applicationStorage.account.saveAuth(auth)
    }

    @Synchronized
    private fun update(authToken: AuthToken?) {
        // This is computed before the token is assigned, so when the new token has no access token
        // or no exp claim, getExpirationTime falls back to the previous token still held in
        // authToken.
        val realExpiration = realTokenExpiration(authToken?.accessToken)

        updateApplicationStorage(authToken)

        this.authToken = authToken

        // expiresIn becomes the milliseconds remaining rather than the server's value. Example:
        // exp 1,700,000,600 s gives realExpiration 1,700,000,600,000 ms, and at now =
        // 1,700,000,000,000 ms expiresIn is 600,000 (ten minutes). With no exp found anywhere,
        // realExpiration is 0 and expiresIn is minus the current time.
        this.authToken?.expiresIn = realExpiration - System.currentTimeMillis()

        this.authToken?.accessTokenExpirationTime = realExpiration

        save()
    }

    /**
     * Stores the token exactly as given, without recomputing expiresIn or
     * accessTokenExpirationTime from the exp claim, and then persists the user.
     */
    @Synchronized
    fun updateToken(authToken: AuthToken?) {
        updateApplicationStorage(authToken)

        this.authToken = authToken

        save()
    }

    @Synchronized
    fun update(accountSettings: AccountSettings) {
        this.accountSettings = accountSettings
        save()
    }

    /** Stores the number of matched screenshots still on the device (the clean-up row shows it). */
    @Synchronized
    fun update(screenshotsCount: Int) {
        (accountSettings ?: AccountSettings().also { accountSettings = it }).screenshotsCount = screenshotsCount
        save()
    }

    /** Call when the user has just turned My Likes on or off in the UI. */
    @Synchronized
    fun updateAccountSettingsWithLikesFrequency(
        accountSettings: AccountSettings?,
        likesEmailFrequency: String?
    ) {
        // This can happen if the user turns off My Likes immediately after turning it on
        if (accountSettings == null) {
            applyMyLikesEmailFrequencyAndSave(likesEmailFrequency)
        } else {
            // Keeps the previous nested settings so that a server object without them does not
            // drop the user's existing preferences; a fresh Settings is used when there were none.
            val settings = this.accountSettings?.settings
            this.accountSettings = accountSettings
            if (accountSettings.settings == null) {
                this.accountSettings?.settings = settings ?: AccountSettings.Settings()
            }
            // Use the frequency that was selected on the UI, instead of the
            // settings that may have already been copied over from the server
            this.accountSettings?.settings?.enableMyLikes(likesEmailFrequency)
            save()
        }
    }

    /** Call when the user is returning from the Settings flow -- before a new AccountSettings
     * has been returned from the server. */
    @Synchronized
    fun applyMyLikesEmailFrequencyAndSave(likesEmailFrequency: String?) {
        // When accountSettings or its settings are null, nothing changes, but the user is still
        // saved.
        accountSettings?.settings?.enableMyLikes(likesEmailFrequency)
        save()
    }

    @Synchronized
    fun update(policyAcceptance: PolicyAcceptance?) {
        // A null argument resets to a new PolicyAcceptance marked not accepted. If that new object
        // has no signedPolicies, the safe call skips the flag, and hasAcceptedPolicies still reads
        // false.
        if (policyAcceptance == null) {
            val pa = PolicyAcceptance()
            this.policyAcceptance = pa
            this.policyAcceptance?.signedPolicies?.accepted = false
        } else {
            this.policyAcceptance = policyAcceptance
        }
        save()
    }

    /**
     * Prefers a non-blank userId from user info, then a claim from the id token via
     * extractUserIdFromIdToken, and returns an empty string when neither exists.
     */
    val userId: String get() {
        val userId =
            _userInfo?.userId?.let { with(CommonKotlinExtensions) { it.nullIfBlank() } }
                ?: extractUserIdFromIdToken(null)
        return userId.orEmpty()
    }

    /**
     * Creates user info when missing; unlike most setters here it does not save, so the change is
     * persisted only by the next save.
     */
    fun updateUserId(userId: String) {
        if (_userInfo == null) {
            _userInfo = UserInfoDelta.UserInfo()
        }
        _userInfo?.userId = userId
    }

    /**
     * Not saved, and influencer data is transient anyway, so this value lasts only for the
     * process.
     */
    fun updateRsUserId(rsUserId: String) {
        if (influencerData == null) {
            influencerData = InfluencerData()
        }
        influencerData?.rsUserId = rsUserId
    }

    @Synchronized
    fun setEmail(newEmail: String?) {
        this._email = newEmail
        save()
    }

    @Synchronized
    fun setEmail(userInfo: UserInfoDelta.UserInfo) {
        // Replaces the whole user info before the email, so the saved email matches the new info;
        // update(userInfo) itself does not save, but setEmail does.
        update(userInfo)
        setEmail(userInfo.email)
    }

    fun hasInstagram(): Boolean {
        // Provider names are compared exactly, so only the lowercase "instagram" counts, here and
        // in the other association lookups.
        synchronized(this) {
            val associations = _userInfo?.associations
            return if (associations == null || associations.isEmpty()) {
                false
            } else {
                associations.any { it.provider == "instagram" }
            }
        }
    }

    @Synchronized
    fun removeInstagramAssociation() {
        // iterate though associations
        // create an array list of associations
        //   with all values but instagram
        // replace user info array with the
        // list
        val associations = _userInfo?.associations
        // Keeps every non-Instagram association. When user info exists but has no associations,
        // the list becomes empty. When user info is null, nothing changes, but the user is still
        // saved.
        val array = mutableListOf<Association>()
        if (associations != null && !associations.isEmpty()) {
            associations.forEach {
                when (it.provider) {
                    "instagram" -> {
                        // do nothing
                    }
                    else -> {
                        array.add(it)
                    }
                }
            }
        }
        _userInfo?.associations = array
        save()
    }

    /**
     * Returns the first Instagram association's userId, or 0 when none is linked.
     */
    val instagramUserId: Long get() {
        val associations = _userInfo?.associations
        if (associations != null && associations.isNotEmpty()) {
            associations.forEach {
                when (it.provider) {
                    "instagram" -> {
                        return it.userId
                    }
                }
            }
        }
        return 0L
    }

    val instagramToken: String? get() {
        val associations = _userInfo?.associations
        if (associations != null && associations.isNotEmpty()) {
            associations.forEach {
                when (it.provider) {
                    "instagram" -> {
                        return it.accessToken
                    }
                }
            }
        }
        return null
    }

    /** The username of the linked Instagram account; null when none is linked. */
    fun getInstagramUsername(): String? =
        _userInfo?.associations?.firstOrNull { it.provider == "instagram" }?.username

    val password: String?
        get() = _password

    @Synchronized
    fun setPassword(password: String?) {
        this._password = password
        save()
    }

    @Synchronized private fun update(userInfo: UserInfoDelta.UserInfo?) {
        this._userInfo = userInfo
    }

    var hasAcceptedPolicies: Boolean
        get() = policyAcceptance?.signedPolicies?.accepted ?: false
        set(value) {
            // Builds a missing PolicyAcceptance and SignedPolicies so the flag can be set; unlike
            // update(policyAcceptance), this setter does not save.
            if (policyAcceptance == null) {
                policyAcceptance = PolicyAcceptance()
            }
            if (policyAcceptance?.signedPolicies == null) {
                policyAcceptance?.signedPolicies = SignedPolicies()
            }
            policyAcceptance?.signedPolicies?.accepted = value
        }

    /**
     * With an explicit token, that string is decoded as an id token and qualifies when its iss
     * host ends with auth0.com, ignoring case; otherwise the stored id token is checked the same
     * way. Either path also accepts an authn_provider claim equal to "auth0". Any exception gives
     * false, so a token without iss makes getString throw, and the result is false before
     * authn_provider is consulted. A URL with no host becomes the text "null" and fails.
     */
    fun isAuth0Token(token: String? = null): Boolean {
        return try {
            val isAuth0Issuer =
                if (token != null) {
                    val url =
                        getIdTokenJsonObject(AuthToken(id = token)).getString("iss")
                    Uri.parse(url).host.toString().endsWith("auth0.com", true) ||
                        getSubValueInIdToken(
                            value = "authn_provider",
                            authToken = AuthToken(accessToken = token)
                        ) == "auth0"
                } else {
                    val url = getIdTokenJsonObject(authToken).getString("iss")
                    Uri.parse(url).host.toString().endsWith("auth0.com", true)
                }
            isAuth0Issuer ||
                getSubValueInIdToken(value = "authn_provider", authToken = authToken) == "auth0"
        } catch (e: Exception) {
            false
        }
    }

    fun isPublisherById(): Boolean = isPublisherById

    /** Whether the user is a creator (has a publisher id). */
    val isPublisher: Boolean
        get() = isPublisherById

    /**
     * The id counts when it is non-empty and not the literal "null", which org.json's getString
     * returns for a JSON null; otherwise the answer comes from the id-token claims alone.
     */
    @get:JvmName("isPublisherByIdValue")
    val isPublisherById: Boolean
        get() {
            val id = publisherId
            return if (id.isNullOrEmpty() || id == "null") isPublisherByIdTokenAuth0 else true
        }

    fun isVerifiedPublisher(): Boolean = isVerifiedPublisher

    /**
     * Uses the same id rule as isPublisherById, but without an id both the id-token claims and the
     * ltk.publisher scope must agree.
     */
    @get:JvmName("isVerifiedPublisherValue")
    val isVerifiedPublisher: Boolean
        get() {
            val id = publisherId
            return if (id.isNullOrEmpty() || id == "null") {
                isPublisherByIdAndScopeAuth0
            } else {
                true
            }
        }

    /**
     * The Auth0 check is made through User.guaranteedUser, and a given idToken is used both for
     * that check and for the claim lookups; otherwise the lookups use this user's id token. Auth0
     * tokens try sigil_user_id, sigil_id and user_id in that order, taking only string values
     * found anywhere in the payload. Other tokens return the user info's userId.
     */
    fun extractUserIdFromIdToken(idToken: String? = null): String? {
        return if (User.guaranteedUser.isAuth0Token(idToken)) {
            getSubValueInToken(value = "sigil_user_id", token = idToken ?: authToken?.id) as? String
                ?: getSubValueInToken(value = "sigil_id", token = idToken ?: authToken?.id) as? String
                ?: getSubValueInToken(value = "user_id", token = idToken ?: authToken?.id) as? String
        } else {
            _userInfo?.userId
        }
    }

    fun isSocialAuth(authToken: AuthToken? = null): Boolean {
        // socialAuthType values are lowercased, but the provider taken from the token is compared
        // as-is. Example: sub "provider|12345" yields "provider", which must equal one lowercased
        // type.
        val authTypes = SocialAuthType.values().map { it.authType.socialAuthType?.lowercase() }
        // the provider is the part of the sub value before the '|'
        val providerType =
            (getSubValueInIdToken(value = "sub", authToken = authToken) as? String)
                ?.split("|")
                ?.firstOrNull()

        return providerType in authTypes
    }

    fun whatSocialAuth(authToken: AuthToken? = null): String? =
        getSubValueInIdToken(value = "authn_provider", authToken = authToken) as? String

    fun getSubValueInIdToken(value: String, authToken: AuthToken? = null): Any? {
        // Uses the given token's id, falling back to this user's id token when no token is given
        // or the given one has no id.
        val localAuthToken =
            authToken?.let {
                // staying a bit defensive here, handle if it has an id
                when (it.id != null) {
                    true -> it.id
                    false -> it.id
                }
            }
                ?: this.authToken?.id

        return getSubValueInToken(value, localAuthToken)
    }

    /**
     * ExpiringCache supplies the value, seeded with false. The computation requires both the
     * id-token check and the scope check, and the delegate is transient, so the cache is not
     * persisted.
     */
    @delegate:Transient
    val isPublisherByIdAndScopeAuth0: Boolean by ExpiringCache(initialValue = false) {
        Timber.d(
            "isPublisher: isPublisherAuth0: byIdToken: $isPublisherByIdTokenAuth0 && byScope: $isPublisherByScopeAuth0"
        )
        (isPublisherByIdTokenAuth0 && isPublisherByScopeAuth0)
    }

    val isPublisherByIdTokenAuth0: Boolean
        get() = isPublisherByIdTokenAuth0(authToken)

    /**
     * Returns true only for an Auth0-issued id token whose payload has is_influencer set to true
     * or a numeric publisher_id anywhere in it; a publisher_id stored as a string does not count.
     * Example: claims {"is_influencer":false,"publisher_id":42} give true. The three values
     * computed first feed only the log line.
     */
    fun isPublisherByIdTokenAuth0(authToken: AuthToken? = null): Boolean {
        val theAuthToken = authToken ?: this.authToken
        if (theAuthToken != null) {
            val isAuth0Token = isAuth0Token()
            val is_influencerValue = getSubValueInIdToken(value = "is_influencer", theAuthToken) as? Boolean
            val is_publisherValue = getSubValueInIdToken(value = PUBLISHER_ID, theAuthToken) as? Number

            Timber.d(
                "isPublisher: isPublisherByIdToken: isAuth0Token: $isAuth0Token && is_influencer: $is_influencerValue || isPublisherById: $is_publisherValue"
            )

            // and was this auth0 auth
            if (isAuth0Token(theAuthToken.id)) {
                // is this actually a influencer(because all influencers auth0s will have this)
                return (getSubValueInIdToken(value = "is_influencer", theAuthToken) as? Boolean == true ||
                    getSubValueInIdToken(value = PUBLISHER_ID, theAuthToken) as? Number != null)
            } else {
                return false
            }
        }
        return false
    }

    @delegate:Transient
    val isPublisherByScopeAuth0: Boolean by ExpiringCache(initialValue = false) {
        isPublisherByScopeAuth0(authToken)
    }

    fun isPublisherByScopeAuth0(authToken: AuthToken? = null): Boolean {
        val theAuthToken = authToken ?: this.authToken
        Timber.d(
            "isPublisher: isPublisherByScope: isAuth0Token: ${isAuth0Token()} && scope contains ltk.publisher: ${getPublisherFromScopeAuth0(
                                                                                        theAuthToken
                                                                                    )}"
        )
        return getPublisherFromScopeAuth0(token = theAuthToken) == true
    }

    private fun getPublisherFromScopeAuth0(token: AuthToken? = null): Boolean? {
        // Reads the scope claim inside the decoded access-token payload, not the scope field of
        // AuthToken; a token without an access token falls back to the current one.
        val scopeAT =
            if (token == null || token.accessToken == null) {
                authToken?.accessToken
            } else {
                token.accessToken
            }

        val rawScope = (getSubValueInToken(value = "scope", token = scopeAT) as? String)
                ?: return null
        val scope = rawScope.lowercase()

        // This is a substring match on the lowercased scope, so "openid LTK.Publisher" matches; a
        // missing scope claim returned null above, which isPublisherByScopeAuth0 treats as false.
        return scope.contains("ltk.publisher")
    }

    val isUserJustCreatedAuth0: Boolean get() {
        // True when user_created_at, parsed as an offset timestamp that allows single-digit
        // fields, is no more than 30 s in the past, or in the future. Example: at now = 1,000,000
        // ms, creation at 975 s (975,000 ms) is after 970,000, so the result is true. Without the
        // claim the result is false. A value not matching the pattern makes parse throw, and
        // nothing here catches it.
        val halfMinuteAgo = System.currentTimeMillis() - 30000L // 30 seconds ago

        val createdAt = getSubValueInToken(value = "user_created_at", token = authToken?.id) as? String
                ?: return false
        // {"user_created_at":"2022-3-18T2:5:37+0000"}
        val formatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'H:m:sX")
        val created = OffsetDateTime.parse(createdAt, formatter)

        return (halfMinuteAgo <= created.toEpochSecond() * 1000)
    }

    val publisherId: String? get() {
        // Auth0 users take rsUserId. Other users read publisher_id from the id token, reusing the
        // cached value while the token is unchanged; calcAccountId runs first, so both caches
        // refresh against the same token.
        return if (isAuth0Token()) {
            rsUserId
        } else {
            if (lastAuthToken != null && lastAuthToken == authToken) return lastPublisherId
            calcAccountId()
            return calcPublisherId()
        }
    }

    private var canBeRefreshedShowLogNext = 0L

    val rsUserId: String? get() {
        // Sources in order: a non-blank rsUserId in influencer data, then publisher_id in the
        // Auth0 state's access token, then in its id token. A found id is written into influencer
        // data, creating it if needed, so later calls skip token decoding. With no source, the
        // existing value is returned, blank or null.
        val currentRsUserId: String? =
            influencerData?.rsUserId?.let { with(CommonKotlinExtensions) { it.nullIfBlank() } }

        if (currentRsUserId != null) {
            setInfluencerDataUserId(currentRsUserId)
        } else {
            // Influencer data is null or its rsUserId is null or blank: fall back to the tokens
            val rsUserId: String? =
                getRsUserIdInAccessToken()
                    ?: getRsUserIdInIdToken()

            if (rsUserId != null) {
                setInfluencerDataUserId(rsUserId)
            }
        }

        return influencerData?.rsUserId
    }

    private fun getRsUserIdInAccessToken(): String? {
        val authState = Auth0.getAuth0().config.auth0State
        val publisherId = getSubValueInToken(value = PUBLISHER_ID, authState?.accessToken)

        return publisherId?.toString()
    }

    private fun getRsUserIdInIdToken(): String? {
        val authState = Auth0.getAuth0().config.auth0State
        val publisherId = getSubValueInToken(value = PUBLISHER_ID, authState?.idToken)

        return publisherId?.toString()
    }

    private fun setInfluencerDataUserId(rsUserId: String) {
        if (influencerData != null) {
            influencerData?.rsUserId = rsUserId
        } else {
            influencerData = InfluencerData().also { it.rsUserId = rsUserId }
        }
    }

    /**
     * True from 60 s before the exp-derived expiry onward. With exp at now + 45 s, earlyRefresh is
     * now − 15 s and the result is true; exp at now + 5 min gives false. A token whose exp cannot
     * be found, here or in the stored id token, yields expiry 0 and therefore true.
     */
    fun tokenCanBeRefreshed(accessToken: String?): Boolean {
        val tokenExpire = realTokenExpiration(accessToken)
        // if the expiration date is within one minute refresh anyway
        // this hopefully means that when all our logins expire(user has to refresh from home
        // page)
        // they will still be refreshed
        val earlyRefresh = tokenExpire - (60 * 1000L) // 60s in ms

        val now = System.currentTimeMillis()
        // token has expired but we are within "early refresh" time reported that this will
        // fail
        val result = earlyRefresh - now <= 0 || tokenExpire - now <= 0

        val realExpireIn = minuteSecondString(tokenExpire, now)
        minuteSecondString(earlyRefresh, now)
        realExpireIn.startsWith('-')

        return result
    }

    /**
     * calculate the number of milliseconds until the early-refresh point of this token
     */
    private fun earlyRefreshIn(accessToken: String? = null): Long {
        // Example: exp at now + 90 s gives 30,000, and exp at now + 40 s gives −20,000.
        return realTokenExpiration(accessToken) - 60 * 1000L - // 60s in ms
            System.currentTimeMillis()
    }

    /**
     * return true if the token we are considering is more than 10 seconds past the what we consider
     * expired...
     *
     * The relationship between earlyRefreshIn and this, is that we expect earlyRefreshIn to report
     * less than zero as we approach the real token expiration time.
     */
    fun tokenPastCanBeRefreshed(accessToken: String?): Boolean {
        // Because earlyRefreshIn already subtracts 60 s, this turns true once fewer than 50 s
        // remain before expiry. Example: exp at now + 40 s gives −20,000 < −10,000, so the result
        // is true.
        return earlyRefreshIn(accessToken) < -(10 * 1000L)
    }

    /** turn the number of milliseconds into a minute.seconds string */
    fun minuteSecondString(compareTo: Long, now: Long): String {
        // Integer division truncates toward zero, and the sign comes from the seconds part.
        // Examples: −75,500 ms gives secs −75, mins −1, seconds −15 and "-1:15"; 65,000 ms gives
        // "1:05"; −30,000 ms gives "-0:30".
        val diff = compareTo - now
        val secs = diff / 1000
        val mins = secs / 60
        val seconds = secs % 60
        return "${if (seconds < 0) "-" else ""}${abs(mins)}:${if (abs(seconds) < 10) "0" else ""}${abs(seconds)}"
    }

    fun hasTokenExpired(accessToken: String? = null): Boolean {
        // The default token is the Auth0 singleton's access token, not this user's. The result is
        // true once the current time reaches the exp-derived expiry, including when no exp is
        // found and the expiry is 0.
        Timber.d(
            "startup: (+): hasTokenExpired: hard refresh in s.ms: ${(realTokenExpiration(
                accessToken ?: Auth0.getAuth0().authToken.accessToken
            ) - System.currentTimeMillis()) / 1000.0}"
        )
        val realExpire = realTokenExpiration(accessToken ?: Auth0.getAuth0().authToken.accessToken)
        val now = System.currentTimeMillis()
        return realExpire - now <= 0
    }

    val rsAccountId: String? get() {
        // For Auth0 users the id comes from influencer data, or else from a string account_id
        // claim in the access token, which is then cached into influencer data. Other users read
        // account_id from the id token with the same memo as publisherId, refreshing the publisher
        // id first.
        return if (isAuth0Token()) {
            /*
            If we get RsAccountId data from response of account verification endpoint then usage of this account_id will no longer be necessary.
             */
            when (influencerData?.rsAccountId.isNullOrBlank()) {
                true -> {
                    val accountId =
                        getSubValueInToken(value = ACCOUNT_ID, token = authToken?.accessToken) as? String
                    if (accountId != null) {
                        if (influencerData == null) {
                            influencerData = InfluencerData()
                        }
                        influencerData?.rsAccountId = accountId
                    }
                }
                false -> {
                    // do nothing
                }
            }
            influencerData?.rsAccountId
        } else {
            if (lastAuthToken != null && lastAuthToken == authToken) return lastAccountId
            calcPublisherId()
            return calcAccountId()
        }
    }

    private fun calcPublisherId(): String? {
        // Records the token it computed against so publisherId can reuse the result. Only a
        // top-level publisher_id is read, and getString turns a number into its decimal text.
        lastAuthToken = authToken
        val idJson: JSONObject = getIdTokenJsonObject(authToken)
        val pubId = if (idJson.has(PUBLISHER_ID)) idJson.getString(PUBLISHER_ID) else null
        lastPublisherId = pubId

        return pubId
    }

    private fun getExpirationTime(token: String?): Long {
        // Resolution order: the given string, else this user's access token, else its id token;
        // when that yields 0 or less, the stored id token is tried again. The string is wrapped as
        // the id of an AuthToken only so that getIdTokenJsonObject decodes it.
        var theAccessToken = token
        if (theAccessToken == null) {
            theAccessToken = authToken?.accessToken ?: authToken?.id
        }

        var expirationTime = getExpirationTime(authToken = AuthToken(id = theAccessToken))
        if (expirationTime <= 0) {
            theAccessToken = authToken?.id
            expirationTime =
                getExpirationTime(authToken = AuthToken(id = theAccessToken))
        }
        return expirationTime
    }

    private fun getExpirationTime(authToken: AuthToken?): Long {
        // A null argument falls back to this user's token. exp must decode as an Int; any other
        // type, a missing claim or a failure gives 0. The Long multiplication avoids overflow: exp
        // 1,700,000,000 becomes 1,700,000,000,000 ms.
        val token = authToken ?: this.authToken
        val idJson: JSONObject = getIdTokenJsonObject(token)
        return try {
            val exp =
                when (idJson.has(EXPIRATION)) {
                    true -> idJson.get(EXPIRATION) as? Int ?: 0
                    false -> 0
                }

            exp.toLong() * 1000L
        } catch (e: Exception) {
            0L
        }
    }

    fun expireTokenDestructive(authToken: AuthToken): Boolean {
        // Changes the given token in place: its id is replaced by the decoded payload JSON with
        // exp set to 0. Returns false, leaving the id unchanged, when there is no exp claim or the
        // rewrite throws.
        val idJson: JSONObject = getIdTokenJsonObject(authToken)
        return try {
            if (idJson.has(EXPIRATION)) {
                idJson.put(EXPIRATION, 0L)
                authToken.id = idJson.toString()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun realTokenExpiration(accessToken: String?): Long {
        // the "exp" claim of the JSON web token determines when the token becomes invalid;
        // it is returned here as milliseconds since epoch
        return getExpirationTime(accessToken)
    }

    private fun calcAccountId(): String? {
        // Uses the same memo as calcPublisherId, applied to the top-level account_id of the id
        // token.
        lastAuthToken = authToken
        val idJson: JSONObject = getIdTokenJsonObject(authToken)
        val accountId = if (idJson.has(ACCOUNT_ID)) idJson.getString(ACCOUNT_ID) else null
        lastAccountId = accountId
        return accountId
    }

    /**
     * Reading this has a side effect: when the current user has no email claim in its id token,
     * the impersonation flag on this user's token is reset to 0. Otherwise the result is true only
     * while the flag is 1, as set by impersonate.
     */
    val isImpersonating: Boolean
        get() {
            // if we don't have a logged in user chances are we just logged out
            // and we should not be impersonating anyone
            if (currentUser?.impersonatedEmail == null) {
                authToken?.impersonation = 0
            }
            return authToken?.impersonation == 1
        }

    val impersonatedEmail: String?
        get() = calcImpersonatedEmail()

    private fun calcImpersonatedEmail(): String? {
        val idJson: JSONObject = getIdTokenJsonObject(authToken)
        return if (idJson.has(EMAIL)) idJson.getString(EMAIL) else null
    }

    fun isInEU(): Boolean = isInEU

    /**
     * The test flags are checked first. Otherwise the result is true when the default locale's
     * country is in EU_LOCALES, or when the raw UTC offset, truncated to whole hours and ignoring
     * daylight saving, lies between −1 and +2. Examples: +5:30 gives 5 and false; −1:30 gives −1
     * and true.
     */
    @get:JvmName("isInEUValue")
    val isInEU: Boolean get() {
        val applicationBase = RsApplication.appBase
        if (applicationBase.forceEuForTesting) {
            return true
        }
        if (applicationBase.isUiTesting) {
            return false
        }
        val uTCOffsetInMilliseconds =
            TimeZone.getDefault().rawOffset.toLong() // number of milliseconds offset
        val uTCOffsetInHours = uTCOffsetInMilliseconds / (1000 * 60 * 60)
        val country = Locale.getDefault().getCountry()
        if (Constants.EU_LOCALES.contains(country) || uTCOffsetInHours >= -1 && uTCOffsetInHours <= 2) {
            return true
        }
        return false
    }

    /**
     * The class lock is the same one used by the locked parts of currentUser, setCurrentUser and
     * logOut, so a save cannot interleave with loading, replacing or clearing the current user.
     * Braze attributes are refreshed after the writes, and the method returns this for chaining.
     */
    fun save(): User {
        // saving is synchronized so the user and the auth0 config are written together
        synchronized(User::class.java) {
            saveUser()
            saveAuth0Config()
            RsBrazeManager.setUserInfluencerStatus(
                RsBrazeManager.isActiveCreatorBrazeSession()
            ) // Braze Custom Attribute Update (user auth store)
            RsBrazeManager.reconfigureBrazeForCurrentUserRole()
        }
        return this
    }

    private fun saveUser() {
        // Serializes the companion's current user, not necessarily this instance. When there is
        // none, or Gson fails, nothing is written and the previous JSON stays.
        val userJson = sCurrentUser?.run { getStringToSave(this, User::class.java) }
        saveToEncryptedPrefs(KEY_USER_JSON, userJson)
    }

    fun logOut() {
        // Both keys are cleared in the plain preferences in every branch, and in the encrypted
        // preferences when they exist, so neither store can restore the user on the next load.
        try {
            (encryptedPreferences)?.let { preferences ->
                // Clear user JSON
                preferences.edit()?.let {
                    it.putString(KEY_USER_JSON, null)
                        .putString(KEY_AUTH0CONFIG_JSON, null)
                        .apply()
                    sPreferences.edit()
                        .putString(KEY_USER_JSON, null)
                        .putString(KEY_AUTH0CONFIG_JSON, null)
                        .apply()
                } ?: run {
                    sPreferences.edit()
                        .putString(KEY_USER_JSON, null)
                        .putString(KEY_AUTH0CONFIG_JSON, null)
                        .apply()
                }
            } ?: run {
                // Clear user JSON
                sPreferences.edit()
                    .putString(KEY_USER_JSON, null)
                    .putString(KEY_AUTH0CONFIG_JSON, null)
                    .apply()
            }

            PublisherFlowConfig.removeCurrentProfile()
        } finally {
            // synchronized block reason:
            //  During logout, if we're still looking up user account data, that lookup may not finish
            //  by the time we return to LensHomeFragment as a non-user/non-logged-in user.
            synchronized(User::class.java) {
                // user is not logged in
                sCurrentUser = null

                // clear how we stored external negotiated Auth0 code(or web view config)
                Auth0.getAuth0().config.clearAll()
                // Clearing runs in finally, so the in-memory user is dropped even if a preferences
                // write throws. The cleared Auth0 config is then written back, so its JSON stays
                // stored in cleared form.
                saveAuth0Config()
            }
        }

        // sCurrentUser is null here, so currentUser loads again; with the preferences cleared,
        // this makes a blank User current and marks it not debuggable.
        currentUser?.isDebuggable = false // Braze custom attr

        isDebuggableFor = null // Eventing custom attr

        // Eventing: reset to guest (best-effort; must not break logout)
        runCatching { Eventing.setUser(null) }
            .onFailure { e -> Timber.w(e, "[SP-EVENT] Eventing.setUser(null) failed during logOut") }

        // Datadog RUM: remove any known-user identity so telemetry does not keep a stale user id.
        DatadogIdentity.resetToAnonymous()

        // ClearFollowingListFlowList
        runCatching { FollowingListFlow.clear() }
            .onFailure { e -> Timber.w(e, "FollowingListFlow.clear() failed during logOut") }

        // CLear OF context and force sync
        runCatching { OpenFeatureEvaluationContextSync.syncAfterUserChange() }
            .onFailure { e ->
                Timber.w(e, "OpenFeatureEvaluationContextSync.syncAfterUserChange failed during logOut")
            }

        // Reset Braze; must not break logout if SDK fails.
        RsBrazeManager.run { runCatching { onUserLoggedOut() } }
            .onFailure { e ->
                Timber.w(e, "RsBrazeManager.onUserLoggedOut failed during logOut")
            }
    }

    companion object : KoinComponent {

        // Any by inject can be named to disambiguate between multiple bindings
        private val sPreferences: SharedPreferences by inject()

        /**
         * Null until setEncryptedPrefsForUserSerialization succeeds; until then every read and
         * write goes to the plain preferences instead.
         */
        private var encryptedPreferences: SharedPreferences? = null

        private var creatorServiceAccount = CreatorServiceAccount()

        /**
         * A one-shot marker: setCurrentUser consumes it when it equals IS_DEBUGGABLE_EMAIL_PREFIX
         * followed by the email being signed in.
         */
        private var isDebuggableFor: String? = null

        private const val ACCOUNT_ID = "account_id"
        const val EMAIL = "email"
        const val IS_DEBUGGABLE_EMAIL_PREFIX = "--isDebuggable++"
        private const val PUBLISHER_ID = "publisher_id"
        private const val EXPIRATION = "exp"

        private const val KEY_USER_JSON = "user_json"
        private const val KEY_AUTH0CONFIG_JSON = "auth0config_json"

        fun getEncryptedPreferences(): SharedPreferences? {
            return encryptedPreferences
        }

        fun setEncryptedPreferences(encryptedPrefs: SharedPreferences?) {
            encryptedPreferences = encryptedPrefs
        }

        fun getCreatorServiceAccount(): CreatorServiceAccount {
            return creatorServiceAccount
        }

        fun setCreatorServiceAccount(serviceAccount: CreatorServiceAccount) {
            creatorServiceAccount = serviceAccount
        }

        fun isDebuggableFor(): String? {
            return isDebuggableFor
        }

        fun setDebuggableFor(debuggableFor: String?) {
            isDebuggableFor = debuggableFor
        }

        /**
         * Volatile so that the unlocked null check in currentUser sees a user assigned under the
         * lock by another thread.
         */
        @Volatile private var sCurrentUser: User? = null

        /**
         * A double-checked style lazy load. The check is repeated inside the lock, so a user set
         * or loaded by another caller is kept. Loading never yields null, because a
         * blank User is created when nothing is saved.
         */
        @JvmStatic
        fun getCurrentUser(): User? = currentUser

        /**
         * JvmName keeps this getter apart from getCurrentUser(). The Auth0 config is restored only
         * by the call that performs the load.
         */
        @get:JvmName("loadCurrentUser")
        val currentUser: User?
            get() {
                if (sCurrentUser == null) {
                    synchronized(User::class.java) {
                        if (sCurrentUser == null) {
                            sCurrentUser = loadSavedUser()
                            loadAuth0Config()
                        }
                    }
                }
                return sCurrentUser
            }

        fun isDebuggableUser(email: String?): Boolean {
            // The elvis binds tighter than ||, so the result is true when the loaded current user
            // is debuggable or the marker equals IS_DEBUGGABLE_EMAIL_PREFIX plus the email; a null
            // email is compared as the text "null".
            return sCurrentUser?.isDebuggable ?: false ||
                isDebuggableFor() == "$IS_DEBUGGABLE_EMAIL_PREFIX$email"
        }

        /**
         * Takes the first region of influence, lowercased, and returns the second value of the
         * first PresentationServicePage.countries entry whose first value equals it. No regions,
         * an empty list (index 0 throws and is caught) or no match all yield the first entry's
         * second value.
         */
        fun returnCountryOfInfluence(): String { // "UNITED_STATES", "AUSTRALIA"

            var country: String?
            country =
                PresentationServicePage.countries[0]
                    .second // defaults to United States
            try {
                val regionsOfInfluence = getCreatorServiceAccount().regionsOfInfluence
                if (regionsOfInfluence != null) {
                    country = regionsOfInfluence[0].lowercase()
                }
            } catch (e: Exception) {
                Timber.d(
                    "User: country of influence not set. Default to US."
                )
            }

            var scrubbedCountry: String =
                PresentationServicePage.countries[0].second
            scrubbedCountry =
                PresentationServicePage.countries
                    .find { it.first == country } // looks for first match
                    ?.second
                    ?: scrubbedCountry

            return scrubbedCountry
        }

        /**
         * A new User replaces the current one only when justUpdate is false, or no user exists,
         * and the email differs from the stored one, with "<no>" standing in for a user without an
         * email. Otherwise the existing user keeps its email and password and only takes the new
         * token and user info. Example: with current email "a" and justUpdate false, email "b"
         * makes a new User, while "a" updates in place.
         */
        fun setCurrentUser(
            email: String,
            password: String,
            authToken: AuthToken?,
            userInfo: UserInfoDelta.UserInfo?,
            justUpdate: Boolean = false
        ): User {
            synchronized(User::class.java) {
                val user = currentUser
                if ((user == null || !justUpdate) && email != (user?._email ?: "<no>")) {
                    sCurrentUser = User(email, password, authToken, userInfo)
                } else {
                    user?.update(authToken)
                    user?.update(userInfo)
                }
            }
            // The debuggable marker is consumed once used, and isDebuggable is reset for every
            // other sign-in.
            if (isDebuggableUser(email)) {
                setDebuggableFor(null)
                sCurrentUser?.isDebuggable = true // Braze custom attr
            } else {
                sCurrentUser?.isDebuggable = false // Braze custom attr
            }

            // Keep the feature-flag evaluation context in sync when the logged-in user changes.
            OpenFeatureEvaluationContextSync.syncAfterUserChange()

            // Saves and returns the current user; the fallback builds an unsaved User only if the
            // current user is null at this point.
            return sCurrentUser?.save() ?: User(email, password, authToken, userInfo)
        }

        fun setCurrentUser(authToken: AuthToken?, userInfo: UserInfoDelta.UserInfo): User {
            // The email falls back to an empty string and the password is always empty, so a new
            // user created this way stores no password.
            return setCurrentUser(userInfo.email ?: "", "", authToken, userInfo)
        }

        private fun loadSavedUser(): User {
            // Encrypted preferences are tried first, with the plain ones as fallback for a missing
            // key or a missing encrypted store. A parse failure is swallowed and, like an absent
            // value, yields a blank User, so this never returns null.
            val userJson =
                when (val encrypted = getEncryptedPreferences()) {
                    null -> null
                    else ->
                        encrypted.getString(KEY_USER_JSON, null) ?: sPreferences.getString(
                            KEY_USER_JSON,
                            null
                        )
                }
                    ?: sPreferences.getString(KEY_USER_JSON, null)

            var user: User? = null
            if (userJson != null) {
                try {
                    user = GsonUtilities.networkGson().fromJson(userJson, User::class.java)
                } catch (t: Throwable) {}
            }
            if (user == null) {
                user = User()
            }
            return user
        }

        private fun loadAuth0Config() {
            // Only configUserType is restored, and only from the encrypted preferences, even
            // though saveAuth0Config can fall back to the plain ones.
            getEncryptedPreferences()?.getString(KEY_AUTH0CONFIG_JSON, null)?.let {
                    json: String ->
                Auth0.getAuth0().config.configUserType =
                    GsonUtilities.networkGson().fromJson(json, Auth0Config::class.java).configUserType
            }
        }

        fun saveAuth0Config() {
            val json = getStringToSave(Auth0.getAuth0().config, Auth0Config::class.java)
            saveToEncryptedPrefs(KEY_AUTH0CONFIG_JSON, json)
        }

        private fun saveToEncryptedPrefs(key: String, jsonData: String?) {
            // Null data is skipped rather than removing the key. Otherwise the encrypted store is
            // used when it exists and yields an editor, else the plain one; apply writes
            // asynchronously.
            if (jsonData != null) {
                (encryptedPreferences)?.let { prefs ->
                    prefs.edit()?.let {
                        it.putString(key, jsonData)
                        it.apply()
                    } ?: run {
                        sPreferences.edit()
                            .putString(key, jsonData)
                            .apply()
                    }
                } ?: run {
                    sPreferences.edit()
                        .putString(key, jsonData)
                        .apply()
                }
            }
        }

        private fun <T> getStringToSave(data: Any, clazz: Class<T>): String? {
            return try {
                GsonUtilities.networkGson().toJson(data, clazz)
            } catch (e: Exception) {
                null
            }
        }

        fun getSubValueInToken(value: String, token: String? = null): Any? {
            // Decodes the token payload and returns the raw value of the first key named value,
            // searched depth-first through nested objects; arrays are not searched. Example:
            // payload {"app":{"publisher_id":7}} returns 7 for publisher_id. The result may be a
            // String, Number, Boolean, JSONObject, JSONArray or JSONObject.NULL, so callers cast
            // it.
            val jsonObj = getTokenJsonObject(token)

            Timber.d("subvalue: start")

            return jsonObj.recurseSubValueInAuthToken(value, 0)
        }

        private fun JSONObject.recurseSubValueInAuthToken(value: String, level: Int = 0): Any? {
            return try {
                Timber.d("subvalue: ($value): top($level): keys=`${names()?.join(", ")}`")
                // Keys are visited in names() order, and a key that is itself a match is returned
                // before its value is searched. A nested object with no match lets the loop
                // continue, and any exception ends the search with null.
                names()?.let { nameStrings ->
                    for (n in 0 until nameStrings.length()) {
                        val keyName = nameStrings[n].toString()
                        val keyValue = get(keyName)
                        Timber.d("subvalue: key: '$keyName', keyValue: '$keyValue")
                        if (keyName == value) {
                            Timber.d(
                                "subvalue: found: '$keyName' == '$value', returning '$keyValue'"
                            )
                            return keyValue
                        }

                        // try to dive into the sub json if it is another json
                        Timber.d("subvalue: recursing with '$keyValue'")

                        val nextJson = keyValue as? JSONObject
                        nextJson?.recurseSubValueInAuthToken(value, level + 1)?.let { return it }
                    }
                }
                Timber.d("subvalue: fell through, returning null")
                null
            } catch (e: Exception) {
                Timber.d("subvalue: exception, returning null")
                return null
            }
        }

        fun rsUserId(token: String?): String? = getSubValueInToken(PUBLISHER_ID, token)?.toString()

        fun getIdTokenJsonObject(authToken: AuthToken?): JSONObject {
            return getTokenJsonObject(authToken?.id)
        }

        fun getTokenJsonObject(token: String?): JSONObject {
            try {
                // A JWT is header.payload.signature, so the second segment is taken; a string with
                // no dot is decoded whole. The URL-safe characters - and _ are mapped to + and /
                // for Base64.DEFAULT. A null token gives an empty object, and so does any decode
                // or parse failure.
                val idBase64Split = token?.split(".")
                val idBase64 =
                    (idBase64Split?.let { it.getOrNull(1) ?: token } ?: token)
                        ?.replace("-", "+")
                        ?.replace("_", "/")
                val idJSONRaw =
                    if (idBase64 != null) {
                        String(Base64.decode(idBase64, Base64.DEFAULT), Charsets.UTF_8)
                    } else {
                        "{}"
                    }
                return JSONObject(idJSONRaw)
            } catch (e: Exception) {
                return JSONObject("{}")
            }
        }

        fun impersonate(tokenData: Uri): AuthToken {
            // Builds a token from the URI's query parameters. A non-numeric expires_in makes
            // toLong throw, which is not caught here, and impersonation 1 is what isImpersonating
            // checks.
            var authToken = AuthToken()
            authToken.accessToken = tokenData.getQueryParameter("access_token")
            authToken.expiresIn = tokenData.getQueryParameter("expires_in")?.toLong() ?: 0
            authToken.accessTokenExpirationTime =
                authToken.expiresIn + System.currentTimeMillis()
            authToken.type = tokenData.getQueryParameter("token_type")
            authToken.scope = tokenData.getQueryParameter("scope")
            authToken.id = tokenData.getQueryParameter("id_token")
            authToken.impersonation = 1
            return authToken
        }

        fun setEncryptedPrefsForUserSerialization(context: Context) {
            // The first "secret_shared_prefs" argument is the file name and the second the master
            // key alias, with AES-256 SIV for keys and AES-256 GCM for values. A failure leaves
            // the encrypted store null, so persistence uses the plain preferences.
            try {
                setEncryptedPreferences(
                    EncryptedSharedPreferences.create(
                        "secret_shared_prefs",
                        "secret_shared_prefs",
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to create encrypted preferences for User serialization")
                setEncryptedPreferences(null)
            }
        }
    }
}
