/*
 * Wraps the account settings API client. Each method gets the client from ClientFactory, passes
 * the current authorization token from BaseApiFetcher, and returns the client's LiveData of
 * ApiResponse carrying AccountSettings. There is one read method and six update overloads that
 * differ only in payload type. Java picks the overload from the static type of the argument.
 */
package com.cyrorio.liketoknowit.settings;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.api.BaseApiFetcher;
import com.cyrorio.liketoknowit.api.ClientFactory;
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes;
import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements;
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TopPics;
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts;
import com.cyrorio.liketoknowit.settings.notifications.AnnouncementNotifications;
import com.cyrorio.liketoknowit.settings.notifications.ScreenshotNotifications;

public final class AccountSettingsApiHelper extends BaseApiFetcher<AccountSettings> {

    public AccountSettingsApiHelper(@NonNull Context context) {
        super(context);
    }

    @AnyThread
    public LiveData<ApiResponse<AccountSettings>> getAccountSettings() {
        return ClientFactory.Companion.getAccountSettingsApiClient().getAccountSettings(getAuthorizationToken());
    }

    @AnyThread
    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(TopPics pics) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(),
                pics);
    }

    @AnyThread
    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(TrendAlerts alerts) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(),
                alerts);
    }

    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(NewsAndAnnouncements announcements) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(),
                announcements);
    }

    @AnyThread
    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(MyLikes likes) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(),
                likes);
    }

    @AnyThread
    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(ScreenshotNotifications screenshots) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(),
                screenshots);
    }

    @AnyThread
    LiveData<ApiResponse<AccountSettings>> updateAccountSettings(AnnouncementNotifications announcement) {
        return ClientFactory.Companion.getAccountSettingsApiClient().updateAccountSettings(getAuthorizationToken(), announcement);
    }
}
