/*
 * Shows the become-a-creator screen from its generated view binding. A tap on the join button logs
 * the action and opens the creator sign-up URL taken from the injected Api's build config. The
 * toolbar's back arrow just finishes the activity.
 */
package com.cyrorio.liketoknowit.settings.becomeinfluencer

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentBecomeAnInfluencerBinding
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import common.api.Api
import org.koin.android.ext.android.inject

/**
 * Invites a shopper to become a creator: the join button opens the creator sign-up page
 * (api.buildConfig.INFLUENCER_LOGIN_URL).
 */
class BecomeInfluencerActivity : BaseActivity() {

    private lateinit var binding: PubFragmentBecomeAnInfluencerBinding
    private val api: Api by inject()

    /** Set by the older view binding (BecomeInfluencerActivity_ViewBinding). */
    @JvmField
    var mJoinTeamButton: Button? = null

    /**
     * Gives BaseActivity the screen's tracking name, which is the constant in the companion
     * object.
     */
    override val trackingName: String?
        get() = TRACKING_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PubFragmentBecomeAnInfluencerBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        binding.toolbar.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        binding.toolbar.toolbar.setNavigationOnClickListener { finish() }
        // The event is logged first, then the sign-up URL is opened with the become-a-creator
        // string as its title and this activity as the context.
        binding.pubJoinTeamButton.setOnClickListener {
            Eventing.logEventAction("/become-a-creator/join")
            AndroidUtilities.launchUrl(
                api.buildConfig.INFLUENCER_LOGIN_URL,
                getString(R.string.become_an_creator),
                this
            )
        }
    }

    companion object {
        const val TRACKING_NAME = "become-a-creator"
    }
}
