/*
 * A Retrofit interface for the settings endpoint: one GET and six PUT overloads on the same path,
 * all answering with LiveData of ApiResponse<AccountSettings>. The overloads differ only in the
 * body type, so the converter serialises just the section that was passed.
 */
package com.cyrorio.liketoknowit.settings

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes
import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TopPics
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts
import com.cyrorio.liketoknowit.settings.notifications.AnnouncementNotifications
import com.cyrorio.liketoknowit.settings.notifications.ScreenshotNotifications
import common.api.RepoApiConstants
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT

/**
 * Account settings on the server (AccountSettingsApiHelper); every update sends one part of the
 * settings and answers with all of them.
 */
interface AccountSettingsApiClient {

    /**
     * A null authorization leaves the header out of the request.
     */
    @GET(RepoApiConstants.SETTINGS_PATH)
    fun getAccountSettings(@Header("Authorization") authorization: String?): LiveData<ApiResponse<AccountSettings>>

    /**
     * Kotlin chooses among these overloads by the argument's static type at compile time, so a
     * value typed as Any matches none of them; callers need the concrete section type.
     */
    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: TopPics): LiveData<ApiResponse<AccountSettings>>

    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: TrendAlerts): LiveData<ApiResponse<AccountSettings>>

    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: NewsAndAnnouncements): LiveData<ApiResponse<AccountSettings>>

    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: MyLikes): LiveData<ApiResponse<AccountSettings>>

    /**
     * The two notification overloads take types from the notifications package and the others take
     * e-mail preference models, but all of them PUT to the same path.
     */
    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: ScreenshotNotifications): LiveData<ApiResponse<AccountSettings>>

    @PUT(RepoApiConstants.SETTINGS_PATH)
    fun updateAccountSettings(@Header("Authorization") authorization: String?, @Body setting: AnnouncementNotifications): LiveData<ApiResponse<AccountSettings>>
}
