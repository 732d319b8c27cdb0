/*
 * Shows the privacy settings screen: the activity inflates the shared account settings layout,
 * puts a PrivacySettingsFragment in its container and passes on whether the user is a publisher,
 * read from the launching intent with false as the default.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import android.os.Bundle
import android.view.LayoutInflater
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.databinding.AccountSettingsActivityBinding
import com.cyrorio.liketoknowit.menutab.mainmenu.MainMenu

/**
 * Hosts the privacy list (PrivacySettingsFragment): data access and account deletion requests,
 * the legal pages and the visibility of saved content.
 */
class PrivacySettingsActivity : BaseActivity() {

    private lateinit var binding: AccountSettingsActivityBinding

    override val trackingName: String?
        get() = PrivacySettingsFragment.TRACKING_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountSettingsActivityBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // Only on a first start, because after recreation the fragment manager restores the
        // fragment itself, and replacing it here would drop that fragment's saved state.
        if (savedInstanceState == null) {
            val isPublisher = intent.getBooleanExtra(MainMenu.ARG_IS_PUBLISHER, false)
            supportFragmentManager.beginTransaction()
                .replace(R.id.account_settings_activity, PrivacySettingsFragment.newInstance(isPublisher))
                .commit()
        }
    }
}
