/*
 * Binds a profile-switcher row: the follower count, the current profile's avatar and display name
 * from PublisherFlowConfig, up to five avatars of the other profiles, and a "+N" label for any
 * beyond five. Tapping the current profile calls callEditProfile, and tapping any other avatar
 * calls callSelectProfile. All avatars load through loadAvatarImage, which circle-crops them with
 * Glide.
 */
package com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubListItemEditProfileLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

class EditProfileViewHolder
/**
 * The binding is taken as a plain ViewBinding here. The public constructor below is the only
 * caller, and it always passes a PubListItemEditProfileLayoutBinding, so the cast in the binding
 * getter holds.
 */
private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<EditProfileViewHolder.Item>(viewBinding.root) {

    val binding: PubListItemEditProfileLayoutBinding
        get() = viewBinding as PubListItemEditProfileLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup):
        this(PubListItemEditProfileLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {

        // If item is null, the follower text is set to null and every callback below becomes a
        // no-op.
        binding.currentProfileFollowers.text = item?.followers

        val currentProfileAvatarUrl: String? = PublisherFlowConfig.currentProfileAvatarUrl

        loadAvatarImage(currentProfileAvatarUrl, binding.currentProfileAvatar)

        var currentProfileDisplayName = PublisherFlowConfig.currentProfileDisplayName ?: ""

        binding.currentProfileDisplayName.text = currentProfileDisplayName


        // Other profiles, excluding the one currently shown
        val singleList = item?.profiles?.filter{it.displayName != currentProfileDisplayName}.orEmpty()

        binding.viewCurrentProfile.setOnClickListener{
            item?.callEditProfile?.invoke()
        }

        // avatar1 is never hidden and always gets the select listener. Only its image source
        // changes, with an empty URL used when there is no other profile.
        if (singleList.getOrNull(0) != null) {
            binding.avatar1.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }
            loadAvatarImage(singleList[0].avatarUrl, binding.avatar1)
        }
        else {
            binding.avatar1.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }
            loadAvatarImage("", binding.avatar1)
        }

        // Slots two to five are shown only when a profile exists at that index. For example, with
        // three other profiles, avatar1 to avatar3 show and avatar4 and avatar5 are hidden.
        if (singleList.getOrNull(1) != null) {
            binding.avatar2.isVisible = true
            binding.avatar2.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }

            loadAvatarImage(singleList[1].avatarUrl, binding.avatar2)
        }
        else {
            binding.avatar2.isVisible = false
        }

        if (singleList.getOrNull(2) != null) {
            binding.avatar3.isVisible = true
            binding.avatar3.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }
            loadAvatarImage(singleList[2].avatarUrl, binding.avatar3)
        }
        else {
            binding.avatar3.isVisible = false
        }

        if (singleList.getOrNull(3) != null) {
            binding.avatar4.isVisible = true
            binding.avatar4.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }
            loadAvatarImage(singleList[3].avatarUrl, binding.avatar4)
        }
        else {
            binding.avatar4.isVisible = false
        }

        if (singleList.getOrNull(4) != null) {
            binding.avatar5.isVisible = true
            binding.avatar5.setOnClickListener {
                item?.callSelectProfile?.invoke()
            }
            loadAvatarImage(singleList[4].avatarUrl, binding.avatar5)
        }
        else {
            binding.avatar5.isVisible = false
        }

        // Counts the profiles left over after the five slots. For example, eight other profiles
        // give remains = 3 and the label "+3", while five or fewer give zero or less and the label
        // is hidden.
        val remains = singleList.size-5

        if(remains > 0){
            val text = "+$remains"
            binding.profilesPlus.isVisible = true
            binding.profilesPlus.text = text
        }
        else{
            binding.profilesPlus.isVisible = false
        }
    }

    // Both callbacks take no arguments, so the holder never reports which profile or avatar was
    // tapped. followers is displayed exactly as given.
    class Item(val profiles: List<PublisherProfile>,
               val callEditProfile: () -> Unit,
               val callSelectProfile: () -> Unit,
               val followers: String){

    }

    // The same string is passed as both arguments to getGlideUrl. When that returns null, no
    // request is made and the view is left untouched. Otherwise, the placeholder shows while the
    // image loads and av_filled shows on error.
    private fun loadAvatarImage(imageUrl: String?,image:RsGlideImageView){
        val glideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        glideUrl?.let{
            RsGlide.load(Glide.with(context), glideUrl, null)
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.av_filled)
                .apply( RequestOptions.circleCropTransform())
                .into(image)
        }
    }
}
