/*
 * Binds one draft ltk to a list row showing its hero image, caption and product count, and decides
 * what a tap on the row does. bind copies the item's editing and selection flags into the holder,
 * and these flags drive the check-circle icon and the click behaviour. In edit mode a tap flips
 * the local flag and reports it through runWhenClickedEdit. Otherwise the ltk and its media
 * objects are wrapped and handed to the injected DraftDataViewModel before runWhenClickedView
 * runs. The public constructor inflates the layout, and the binding property exposes it through a
 * cast.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.circleCropTransform
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubDualListItemDraftDataSingleLtkLayoutBinding
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtkData
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkData
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The private constructor accepts any ViewBinding, but binding casts it to the draft layout type,
 * so only the public constructor, which inflates that layout, gives a working holder.
 */
class DraftLtkViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<DraftLtkViewHolder.Item>(viewBinding.root), KoinComponent {

    private val draftDataViewModel: DraftDataViewModel by inject()

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
            PubDualListItemDraftDataSingleLtkLayoutBinding.inflate(inflater, parent, false)
    )

    /**
     * Holder copies of the item's flags: the click listener reads these rather than the item, so a
     * toggle lasts across taps until the next bind.
     */
    private var isEditing = false
    private var isSelected: Boolean = false
    private var lifeCycleDelegate: LifeCycleDelegate? = null

    override fun bind(item: Item?, context: Context) {
        if (item != null) {
            isSelected = item.isSelected
            isEditing = item.isEditing
            // Shows the selection icon only in edit mode, then picks the checked or empty circle
            // from isSelected.
            setSelectedView()
            setIsSelected()
            // A missing hero image is passed on as an empty string rather than skipped.
            loadImage(item.ltk.heroImage ?: "")
            binding.caption.text = item.ltk.caption
            // The product count is used twice, once to choose the plural form and once as the
            // formatted number, e.g. 1 picks the singular string and fills in 1.
            binding.numberOfProducts.text = context.resources.getQuantityString(R.plurals.added_products_count, item.ltk.products().size, item.ltk.products().size)
            binding.root.setOnClickListener {
                // This is the flag captured at bind time, so switching edit mode changes tap
                // behaviour only after the row is rebound.
                if (isEditing) {
                    isSelected = !isSelected
                    setIsSelected()
                    // Only the new flag goes back through the callback; the Item's own isSelected
                    // field is left unchanged.
                    item.runWhenClickedEdit(isSelected)
                } else {
                    //get the draft ltk and media objects and pass them to the draft data
                    val draftMediaObjects = item.mediaObjects
                    val draftLtk = item.ltk
                    // The draft is wrapped with an empty first field and a null second field and
                    // handed to the shared view model before the view callback runs.
                    val draftData = ApiResponseLtkData(LtkData("", null, draftLtk, draftMediaObjects))
                    draftDataViewModel.draftData.copy(draftData)
                    item.runWhenClickedView(item)
                }
            }
        }
    }

    private fun setSelectedView() {
        binding.editSelect.visibility = if (isEditing) View.VISIBLE else View.GONE
    }

    private fun setIsSelected() {
        if (isSelected) {
            binding.editSelect.setImageResource(R.drawable.ic_check_circle_black_and_white_vector)
        } else {
            binding.editSelect.setImageResource(R.drawable.pub_ic_circle_white_with_shadow)
        }
    }

    fun setDelegates(lifecycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifecycleDelegate
    }

    val binding: PubDualListItemDraftDataSingleLtkLayoutBinding
        get() = viewBinding as PubDualListItemDraftDataSingleLtkLayoutBinding

    /**
     * Loads the hero image with a cross-fade, a placeholder for both loading and error, a centre
     * crop and 24 px rounded corners. When getGlideUrl returns null, the placeholder drawable
     * itself is loaded center-cropped, circle-cropped and without animation.
     */
    private fun loadImage(imageUrl: String) {
        val glideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        glideUrl?.run {
            RsGlide
                    .load(Glide.with(context), this, null)
                    .transition(withCrossFade())
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .error(R.drawable.ltk_image_placeholder)
                    .transform(CenterCrop(), RoundedCorners(24))
                    .into(binding.heroImage)
        } ?: RsGlide
                .load(Glide.with(context), R.drawable.ltk_image_placeholder)
                .centerCrop()
                .dontAnimate()
                .apply(circleCropTransform())
                .into(binding.heroImage)
    }

    /**
     * Row data: isEditing and isSelected seed the holder's flags, runWhenClickedEdit receives the
     * new selection after each toggle, and runWhenClickedView receives this item on a normal tap.
     */
    class Item(val ltk: LtkDataLtk,
               val mediaObjects: List<MediaObject>,
               val isEditing: Boolean,
               var isSelected: Boolean,
               val runWhenClickedEdit: (Boolean) -> Unit,
               val runWhenClickedView: (Item) -> Unit)
}
