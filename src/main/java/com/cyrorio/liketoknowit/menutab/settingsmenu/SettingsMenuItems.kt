/*
 * Builds the fixed list of settings-menu rows, each an IMenuAdapter.Item tied to the given
 * adapter, whose click and toggle callbacks forward to methods on SettingsMenu. Toggle rows get
 * their checked state through lambdas that call the private helpers below, so that state is read
 * each time a lambda runs rather than once. Visibility is also lambda-based: the change-password
 * row is hidden for social-auth users, and the image-data debug row is always hidden. All titles
 * and info texts are read from RsApplication.appContext while the list is built, so that context
 * must exist before this class is created.
 */
package com.cyrorio.liketoknowit.menutab.settingsmenu

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.account.auth0.network.LowDataModePreference
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.utilities.CustomNotificationPermissionsHelper
import com.cyrorio.liketoknowit.utilities.PermissionHelper
import com.cyrorio.liketoknowit.video.VideoManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The constructor parameters are not stored as fields; they live on only inside the item lambdas
 * that capture them.
 */
class SettingsMenuItems(settings: SettingsMenu, adapter: SettingsMenuAdapter) : KoinComponent {
    /**
     * Resolved lazily from Koin through the inject delegate, on first access.
     */
    val videoManager: VideoManager by inject()
    /**
     * Built eagerly when the object is constructed, and rows keep their list order. The final
     * entry has an empty title and passes its arguments by position.
     */
    val staticItems = listOf<IMenuAdapter.Item>(
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.change_password_text),
                isVisible = { !isSocial() },
                adapter = adapter,
                onClick = { _, _ -> settings.changeAuth0Password() }),
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.notifications),
                adapter = adapter,
                onClick = { _, _ -> settings.notificationsItem() }
        ),
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.email_preferences),
                drawable = null,
                adapter = adapter,
                onClick = { _, _ -> settings.emailPreferencesItem() }
        ),
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.clean_up_your_screenshots),
                drawable = null,
                adapter = adapter,
                onClick = { _, _ -> settings.cleanUpYourScreenshotsItem() }
        ),
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.match_my_screenshots),
                checkable = true,
                adapter = adapter,
                onClick = { _, _ -> },
                onCheck = { checked -> settings.updateMatchMyScreenShotPreference(checked) },
                clickable = true,
                itemType = IMenuAdapter.ItemType.TOGGLE,
                showCheckedStatus = { isMatchMyScreenshotsChecked() }
        ),
        IMenuAdapter.Item(
                RsApplication.appContext.getString(R.string.enable_notifications),
                adapter = adapter,
                clickable = true,
                checkable = false,
                onClick = { _, _ -> },
                itemType = IMenuAdapter.ItemType.TOGGLE,
                showCheckedStatus = { isEnableNotificationsChecked() },
                onCheck = { settings.updateEnableNotificationPreference(it) },
                hasInfo = true,
                infoText = RsApplication.appContext.getString(R.string.allow_ltk_to_send_you_personalized_communications)
        ),
        IMenuAdapter.Item(
            RsApplication.appContext.getString(R.string.low_data_mode),
            adapter = adapter,
            clickable = true,
            checkable = true,
            onClick = { _, _ -> },
            itemType = IMenuAdapter.ItemType.TOGGLE,
            showCheckedStatus = { isLowDataModeChecked() },
            onCheck = { settings.updateLowDataModePreference(it) },
            hasInfo = true,
            infoText = RsApplication.appContext.getString(R.string.low_data_mode_help_text),
        ),
        IMenuAdapter.Item(
            RsApplication.appContext.getString(R.string.low_data_mode_image_data_debug),
            adapter = adapter,
            clickable = true,
            checkable = false,
            hasInfo = true,
            hasFlowInfo = true,
            flowInfo = { CoilNetworkOptimizer.totalCoilMibReceivedFlow },
            onClick = {_,_->},
            flowInfoAlwaysVisible = true,
            infoText = RsApplication.appContext.getString(R.string.low_data_mode_image_data_debug_help_text),
            isVisible = { false },
            itemType = IMenuAdapter.ItemType.CLICK
        ),
        IMenuAdapter.Item("", null, false, true, true, true, { _, _ -> })
    )


    /**
     * Feeds the change-password row's isVisible lambda, which negates it, so a true result hides
     * that row.
     */
    private fun isSocial(): Boolean {
        return Shortcuts.isUserSocialAuth()
    }

    /**
     * The match-screenshots toggle shows PermissionHelper's current answer, not the value last
     * passed to onCheck.
     */
    private fun isMatchMyScreenshotsChecked(): Boolean {
       return PermissionHelper.isScreenshottingAllowed()
    }

    /**
     * Returns false whenever the app reports UI testing, so the toggle shows unchecked in tests
     * whatever the real permission state is.
     */
    private fun isEnableNotificationsChecked(): Boolean {
        return if(RsApplication.appBase.isUiTesting) false else CustomNotificationPermissionsHelper.isCustomNotificationPermissionsEnabled()
    }

    /**
     * The low-data-mode toggle's shown state is read from LowDataModePreference each time the
     * lambda is evaluated.
     */
    private fun isLowDataModeChecked(): Boolean {
        return LowDataModePreference.isEnabled()
    }
}
