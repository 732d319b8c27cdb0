/*
 * Shows the three likes e-mail frequencies as a checkbox list built in code and checks the user's
 * current one. A tap stores the new choice in the current user, sends it through
 * AccountSettingsViewModel and closes the screen with RESULT_OK. The activity finishes without
 * waiting for the server; the answer's callback later posts MyLikesFrequencySyncCompleted from the
 * main scope. Row positions map straight to FREQUENCIES, so that list and the label array must
 * keep the same order.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesFrequencySyncCompleted
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes
import com.cyrorio.liketoknowit.settings.emailpreferences.viewholders.FrequencyViewHolder
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import common.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Lets the user choose how often the e-mails about likes come. The choice is kept in the user's
 * settings at once and sent to the server; MyLikesFrequencySyncCompleted tells the e-mail
 * preferences screen when the server has it.
 */
class MyLikesFrequencyActivity : BaseActivity() {

    private val accountSettingsViewModel: AccountSettingsViewModel by inject()
    /**
     * Created with the activity so onCreate can set its chosen value and click listener before the
     * first layout.
     */
    private val adapter = FrequencyAdapter()

    override val trackingName: String?
        get() = TRACKING_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@MyLikesFrequencyActivity)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        list.adapter = adapter
        setContentView(list)
        title = getString(R.string.my_likes_frequency)
        // Starts from the saved frequency. A null, or a value not in FREQUENCIES such as DISABLED,
        // leaves every row unchecked.
        adapter.chosen = User.getCurrentUser()?.accountSettings?.settings?.likesEmailFrequency
        // Position 1 means DAILY, since rows are bound in FREQUENCIES order.
        adapter.setOnItemClickListener { _, position -> choose(FREQUENCIES[position]) }
    }

    private fun choose(frequency: String) {
        // Offline, nothing is changed and the screen stays open.
        if (!NetworkUtilities.isOnlineOrToast()) return
        adapter.chosen = frequency
        adapter.notifyDataSetChanged()
        User.getCurrentUser()?.applyMyLikesEmailFrequencyAndSave(frequency)
        accountSettingsViewModel.updateAccountSettings(MyLikes(frequency)) { response ->
            Timber.d("settings: my likes frequency %s saved, response %s", frequency, response)
            // The event is posted from the app's main scope and arrives after this activity has
            // already finished, because finish below does not wait for the server.
            CoroutineScope.mainScope.launch { MainBus.sBus.post(MyLikesFrequencySyncCompleted()) }
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private inner class FrequencyAdapter : AbstractRecyclerViewAdapter<FrequencyViewHolder>() {
        /**
         * The frequency whose row is checked, compared by string equality with each FREQUENCIES
         * entry.
         */
        var chosen: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrequencyViewHolder =
            FrequencyViewHolder.Creator().create(LayoutInflater.from(parent.context), parent).also {
                // The holder gets the adapter for its clicks, which is how a row tap reaches
                // choose.
                it.viewHolderSetOnClickListener(this)
            }

        override fun onBindViewHolder(holder: FrequencyViewHolder, position: Int) {
            val frequency = FREQUENCIES[position]
            holder.bind(
                FrequencyViewHolder.Item(labelOf(this@MyLikesFrequencyActivity, frequency), frequency == chosen),
                this@MyLikesFrequencyActivity
            )
        }

        override fun getItemCount(): Int = FREQUENCIES.size
    }

    companion object {
        const val TRACKING_NAME = "my-likes-frequency"

        /** The frequencies the server takes, in the order of the labels in R.array.my_likes_frequency. */
        val FREQUENCIES = listOf("ASAP", "DAILY", "WEEKLY")

        /** The label of a frequency; the value itself when it has no label, "" for none. */
        fun labelOf(context: Context, frequency: String?): String {
            // DAILY is index 1 and takes the second label. An unknown value like MONTHLY gives
            // indexOf -1, getOrNull returns null and the raw string is shown. Null and DISABLED
            // show empty text.
            if (frequency == null || frequency == "DISABLED") return ""
            val labels = context.resources.getStringArray(R.array.my_likes_frequency)
            return labels.getOrNull(FREQUENCIES.indexOf(frequency)) ?: frequency
        }
    }
}
