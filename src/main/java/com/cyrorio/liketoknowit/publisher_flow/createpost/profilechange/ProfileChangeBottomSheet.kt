/*
 * A bottom sheet that lists the creator's profiles. Once its view exists it fetches them from
 * PublisherFlowRepository, fills the shared profiles list and redraws the inner adapter, which
 * appends a create-profile row when showCreateProfile accepts the count. Tapping a profile writes
 * it to PublisherFlowConfig and then calls the two delegates. Tapping the create row dismisses the
 * sheet and opens EditProfileFragment. Build the sheet through newInstance, the only place the
 * delegates and the predicate are set.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.databinding.PubBottomSheetProfileChangeLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubListItemProfileChangeSelectLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.EditProfileFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Lets the creator switch the profile they post as. Picking a profile makes it the current one
 * and tells [doneDelegate] and [dialogDismissedDelegate]; when [showCreateProfile] says so for
 * the number of profiles, a row to create a profile is offered too.
 */
class ProfileChangeBottomSheet : BottomSheetDialogFragment(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use.
     */
    private val publisherFlowRepository: PublisherFlowRepository by inject()

    private var doneDelegate: DoneDelegate? = null
    private var dialogDismissedDelegate: DialogDismissedDelegate? = null
    /**
     * Receives the profile count and decides whether the create row is shown; by default it never
     * is.
     */
    private var showCreateProfile: (Int) -> Boolean = { false }

    /**
     * Set only between onCreateView and onDestroyView, so the fetch callback reaches it through
     * safe calls.
     */
    private var _binding: PubBottomSheetProfileChangeLayoutBinding? = null
    private val profiles = mutableListOf<PublisherProfile>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PubBottomSheetProfileChangeLayoutBinding.inflate(inflater, container, false)
        _binding = binding
        binding.profileChangeRecyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.profileChangeRecyclerView.adapter = ProfilesAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The LiveData is observed on the view's lifecycle, so updates stop once the view is
        // destroyed.
        publisherFlowRepository.fetchProfiles(viewLifecycleOwner.lifecycleScope)
            .observe(viewLifecycleOwner) { response: ApiResponse<ApiResponseProfileList?>? ->
                if (response?.isSuccessful == true) {
                    profiles.clear()
                    profiles.addAll(response.data?.mProfiles ?: emptyList())
                    _binding?.profileChangeRecyclerView?.adapter?.notifyDataSetChanged()
                }
            }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun select(profile: PublisherProfile) {
        // Written before the delegates run, so done can already read the new current profile.
        PublisherFlowConfig.setProfileInfo(
            profile.rsAccountId,
            profile.id,
            profile.displayName,
            profile.avatarUrl,
            profile.bgImageUrl,
            profile.aboutYou
        )
        doneDelegate?.done()
        dialogDismissedDelegate?.dialogDismissed(this, false)
    }

    private fun createProfile() {
        dismiss()
        KotlinExtensions.showComposableFragment(
            EditProfileFragment::class.java,
            args = bundleOf("PROFILE_ID_KEY" to "")
        )
    }

    private inner class ProfilesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Recomputed on every read, so the row count follows the current size: with 3 profiles and
         * a predicate that is true for 3, there are 4 rows.
         */
        private val hasCreateRow: Boolean
            get() = showCreateProfile(profiles.size)

        /**
         * The count grows by one only for the create row.
         */
        override fun getItemCount(): Int = profiles.size + if (hasCreateRow) 1 else 0

        /**
         * Positions 0 to size-1 are profiles; any later position is the create row.
         */
        override fun getItemViewType(position: Int): Int =
            if (position < profiles.size) PROFILE_TYPE else CREATE_PROFILE_TYPE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == PROFILE_TYPE) {
                ProfileViewHolder(PubListItemProfileChangeSelectLayoutBinding.inflate(inflater, parent, false))
            } else {
                CreateProfileViewHolder(inflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The create row gets a fresh Item on every bind, and its action calls createProfile.
            when (holder) {
                is ProfileViewHolder -> holder.bind(profiles[position])
                is CreateProfileViewHolder -> holder.bind(CreateProfileViewHolder.Item { createProfile() }, holder.itemView.context)
            }
        }
    }

    private inner class ProfileViewHolder(
        private val binding: PubListItemProfileChangeSelectLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(profile: PublisherProfile) {
            binding.item.text = profile.displayName ?: ""
            // The row is marked selected when its id matches the current profile id in
            // PublisherFlowConfig.
            binding.item.isSelected = profile.id == PublisherFlowConfig.currentProfileId
            profile.avatarUrl?.let { binding.profileAvatar.load(binding.root.context, it, profile.id, false) }
            binding.root.setOnClickListener { select(profile) }
        }
    }

    companion object {
        private const val PROFILE_TYPE = 0
        private const val CREATE_PROFILE_TYPE = 1

        /**
         * Arguments are kept in fields, not in a Bundle, so they exist only on the instance this
         * returns.
         */
        fun newInstance(
            doneDelegate: DoneDelegate,
            dialogDismissedDelegate: DialogDismissedDelegate,
            showCreateProfile: (profileCount: Int) -> Boolean = { false }
        ) = ProfileChangeBottomSheet().apply {
            this.doneDelegate = doneDelegate
            this.dialogDismissedDelegate = dialogDismissedDelegate
            this.showCreateProfile = showCreateProfile
        }
    }
}
