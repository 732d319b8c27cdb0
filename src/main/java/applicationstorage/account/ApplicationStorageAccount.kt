/*
 * Keeps the signed-in account's auth, user and user-info records as JSON strings in the injected
 * ApplicationStorage under fixed keys, and holds two callbacks that startup replaces. loadAuth
 * returns null when nothing is stored, while loadUser and loadUserInfo always return a
 * CacheWrapper that pairs the stored time-to-live with the model or null. Each save call skips
 * null input, so an earlier stored value stays in place.
 */
package applicationstorage.account

import applicationstorage.ApplicationStorage

import models.Auth
import models.CacheWrapper
import models.User
import models.UserInfo

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStorageAccount: KoinComponent {
    private val applicationStorage: ApplicationStorage by inject()

    /**
     * The JvmName setters stop these generated property setters from clashing on the JVM with the
     * explicit setRefreshToken and setUserId functions, which take the same function types; the
     * defaults apply until startup assigns real callbacks.
     */
    @set:JvmName("assignRefreshToken") var refreshToken = {}; @set:JvmName("assignUserId") var userId = { "" }
    /** Startup sets the callbacks in this form. */
    fun setRefreshToken(refresh: () -> Unit) { refreshToken = refresh }
    fun setUserId(userIdOf: () -> String) { userId = userIdOf }

    fun loadAuth () : Auth? {
        var model: Auth? = Auth()
        val modelJson = applicationStorage.loadString(
            "account.auth",
            ""
        )
        // A blank string means no auth was stored, so the caller gets null rather than an empty
        // Auth.
        if(modelJson.string.isBlank()) { return null }
        model?.fromJsonString(modelJson.string)
        return model
    }
    fun loadUser (): CacheWrapper {
        var model: User? = User()
        val modelJson = applicationStorage.loadString(
            "account.user",
            ""
        )
        // Even when nothing is stored the wrapper is still returned, carrying the stored
        // timeToLive with a null model.
        if(modelJson.string.isBlank()) { model = null }
        else { model?.fromJsonString(modelJson.string) }
        return CacheWrapper(modelJson.timeToLive, model)
    }
    fun loadUserInfo (): CacheWrapper {
        var model: UserInfo? = UserInfo()
        val modelJson = applicationStorage.loadString(
            "account.user.info",
            ""
        )
        if(modelJson.string.isBlank()) { model = null }
        else { model?.fromJsonString(modelJson.string) }
        return CacheWrapper(modelJson.timeToLive, model)
    }

    fun saveAuth (auth: Auth?) {
        // This also returns when auth itself is null, so the `!!` below cannot fail.
        if(auth?.accessToken.isNullOrEmpty()) { return }
        applicationStorage.saveString("account.auth", auth!!.toJsonString())
    }
    fun saveUser (user: User?) = user?.let { applicationStorage.saveString("account.user", it.toJsonString()) }
    /**
     * Of the three saves here, only user info is stored with hasTimeToLive = true.
     */
    fun saveUserInfo (userInfo: UserInfo?) = userInfo?.let { applicationStorage.saveString(
        key = "account.user.info",
        string = it.toJsonString(),
        hasTimeToLive = true
    ) }
}
