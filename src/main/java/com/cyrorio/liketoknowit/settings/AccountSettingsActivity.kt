/*
 * Inflates its layout through view binding and, only on first creation, puts a new
 * AccountSettingsFragment into the container. After recreation the fragment manager restores the
 * existing fragment, so adding another would stack a duplicate.
 */
package com.cyrorio.liketoknowit.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.databinding.AccountSettingsActivityBinding

/**
 * Hosts the account settings list (AccountSettingsFragment). A change that the followers screen
 * reports to the list is handed on to this activity's caller.
 */
class AccountSettingsActivity : BaseActivity() {

    private lateinit var binding: AccountSettingsActivityBinding

    /**
     * Null, so the base activity has no name to track for this screen.
     */
    override val trackingName: String?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountSettingsActivityBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.account_settings_activity, AccountSettingsFragment.newInstance())
                .commit()
        }
    }

    /**
     * Every result that reaches this activity, whatever its requestCode, becomes this activity's
     * own result unchanged. For example, RESULT_OK with an Intent reaches the caller as the same
     * pair when this activity finishes.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
    }
}
