/*
 * Binds one published post's performance row in a list: likes, orders and commission text, a hero
 * image, an Amazon info button and a Brand Insights badge, plus swipe actions and a dropdown menu
 * to share or delete the post. The Creator inflates the dual-list layout, and bind fills the views
 * from an Item and rewires the click listeners so they capture the current item. Sharing writes
 * the post into the injected draft data and into the fragment's share delegate, then opens
 * ShareLtkFragment. The view-model share call runs only after that dialog closes without finishing
 * the activity. Deleting asks for confirmation before the view model deletes the post.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import applicationstorage.ApplicationStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.databinding.PubDualListItemLtkLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsEligibility
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsEligibleAdvertiser
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.LtkToShareDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.model.LtkStatModel
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.toDoubleOrZero
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The primary constructor is private, so holders come only from Creator through the inflating
 * constructor, and the binding is always a PubDualListItemLtkLayoutBinding.
 */
class PerformanceLtkViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<PerformanceLtkViewHolder.Item>(viewBinding.root), KoinComponent {

    /**
     * Koin resolves these injected dependencies lazily, on first access.
     */
    private val applicationStorage by inject<ApplicationStorage>()
    private val draftDataViewModel by inject<DraftDataViewModel>()
    private val performanceLtkViewModel by inject<PerformanceLtkViewModel>()
    /**
     * Compose state shared by every showMenu call on this holder. The dropdown is visible while it
     * is true, and any menu click or dismiss sets it back to false.
     */
    private val isMenuExpanded = mutableStateOf(false)

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        PubDualListItemLtkLayoutBinding.inflate(inflater, parent, false)
    )

    /**
     * The cast holds because the only path into the primary constructor passes that binding type.
     */
    val binding get() = viewBinding as PubDualListItemLtkLayoutBinding

    val api by inject<Api>()

    /**
     * Per-row data. ltk may be null, which hides the Amazon button and the badge and makes share
     * and remove do nothing. The delegate supplies the fragment and activity for the share flow.
     */
    class Item(
        val ltkStatModel: LtkStatModel,
        val ltk: LtkDataLtk?,
        val lifeCycleDelegate: LifeCycleDelegate
    )

    /**
     * A null item binds nothing, so the reused views keep whatever the previous row set.
     */
    override fun bind(item: Item?, context: Context) {
        item?.let {
            // With the debug flag on, digits are appended to the raw value's text and it is parsed
            // again before formatting, so the shown figure is not the real stat.
            binding.ltkLikesAmount.text = PerformanceUtils.formatNumber(
                if (applicationStorage.debugConfig.injectAmazonIntoPerformance)
                    PerformanceUtils.parseNumber("${item.ltkStatModel.likes}2345")
                else
                    item.ltkStatModel.likes
            )

            binding.ltkOrdersAmount.text = PerformanceUtils.formatNumber(
                if (applicationStorage.debugConfig.injectAmazonIntoPerformance)
                    PerformanceUtils.parseNumber("${item.ltkStatModel.sales}2345")
                else
                    item.ltkStatModel.sales
            )

            // Publishers without commission detail access see "N/A" instead of an amount.
            val accessLevel = getCurrentUser()?.influencerData?.accessLevel
            // A null access level, as with no current user, falls through to showing the amount.
            if (accessLevel != null && accessLevel == AccessLevel.NO_COMMISSION_DETAIL.code) {
                binding.ltkCommissionAmount.text = "N/A"
            } else {
                // Builds the text from the currency symbol taken from the raw commission plus the
                // commission with the dollar removed, and formatCurrency then turns it into locale
                // text.
                val commission =
                    PerformanceUtils.getCurrencySymbol(item.ltkStatModel.commission) +
                            PerformanceUtils.removeDollar(item.ltkStatModel.commission)
                binding.ltkCommissionAmount.text = formatCurrency(
                    item.ltkStatModel.currency,
                    commission
                )
            }

            // NetworkImageHelper builds the image URL at the fixed IMAGE_WIDTH, and a missing hero
            // image is passed as an empty string.
            loadImage(
                NetworkImageHelper.getProductImageUrl(
                    item.ltkStatModel.heroImage ?: "",
                    IMAGE_WIDTH
                )
            )

            // Null when the post or its product list is missing. The check below treats null the
            // same as false.
            val hasAmazonProducts = item.ltk?.products()
                ?.any { product -> AdvertiserInfo.isAmazon(product.retailer) }
            // The button is hidden only when no product is from Amazon and the debug flag is off.
            // The visible branch attaches no listener here.
            if (hasAmazonProducts != true &&
                !applicationStorage.debugConfig.injectAmazonIntoPerformance
            ) {
                binding.amazonInfoButton.visibility = View.GONE
                binding.amazonInfoButton.setOnClickListener(null)
            } else {
                binding.amazonInfoButton.visibility = View.VISIBLE
            }
            bindBrandInsightsBadge(item)
            binding.shareLtk.setOnClickListener {
                shareLtk(item)
            }
            binding.removeLtk.setOnClickListener {
                removeLtk(item)
            }
            binding.menu.setOnClickListener {
                showMenu(item)
            }
        }
    }

    // Shows the Brand Insights badge when the post links at least one eligible advertiser.
    private fun bindBrandInsightsBadge(item: Item) {
        // Products with a null or blank retailerId are dropped. The name falls back from the
        // display name to the raw retailer field.
        val brands = item.ltk?.products()?.mapNotNull { product ->
            val retailerId = product.retailerId?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            BrandInsightsEligibleAdvertiser(
                advertiserId = retailerId,
                advertiserName = product.retailerDisplayName ?: product.retailer
            )
        }.orEmpty()
        val eligible = BrandInsightsEligibility.eligibleAdvertisers(brands)

        // Clearing the listener keeps a recycled row from navigating with another post's
        // advertisers.
        if (eligible.isEmpty()) {
            binding.brandInsightsBadge.visibility = View.GONE
            binding.brandInsightsBadge.setOnClickListener(null)
            return
        }

        binding.brandInsightsBadge.visibility = View.VISIBLE
        binding.brandInsightsBadge.setOnClickListener {
            // The click captures this bind's eligible list, so it opens the tabs for this row's
            // advertisers.
            Backstack.navigateTo(Screen.BrandInsightsTabs(advertisers = eligible))
        }
    }

    /**
     * Formats the text as money in the default locale using the given ISO currency code. For
     * example, code "EUR" under a German locale renders 12.5 as "12,50 €".
     */
    fun formatCurrency(currency: String, commission: String): String {
        return try {
            val currencyInstance = Currency.getInstance(currency)
            val format = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                this.currency = currencyInstance
            }
            format.format(commission.toDoubleOrZero())
        } catch (e: Exception) {
            commission
        }
    }

    private fun removeLtk(item: Item?) {
        // Runs only when the post has a non-blank id. Both dialog buttons close the swiped row,
        // and only the right button asks the view model to delete the post.
        item?.ltk?.id?.nullIfBlank()?.let { ltkId ->
            YesNoMaybeDialog(
                context = context,
                runOnLeft = {
                    binding.swipeToRevealLayout.close(true)
                },
                runOnRight = {
                    binding.swipeToRevealLayout.close(true)
                    performanceLtkViewModel.deletePost(ltkId)
                },
                title = context.getString(R.string.delete_post),
                message = context.getString(R.string.are_you_sure_you_want_to_delete_this_post),
                leftButtonText = context.getString(R.string.cancel),
                rightButtonText = context.getString(R.string.yes),
                highlightButton = HighlightButton.RIGHT
            )
        }
    }

    private fun shareLtk(item: Item?) {
        // The post is stored in the draft data and on the fragment, when it implements
        // LtkToShareDelegate, before the share sheet opens, so both are set by the time it shows.
        item?.ltk?.let { ltk ->
            draftDataViewModel.draftData.draftLtk = ltk
            val delegate = (item.lifeCycleDelegate.lifeCycleFragment as? LtkToShareDelegate)
            delegate?.ltkToShare = ltk

            ShareLtkFragment.newInstance(
                object : DialogDismissedDelegate {
                    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
                        binding.swipeToRevealLayout.close(true)
                        // When the dismissal finishes the activity, the view-model share step is
                        // skipped.
                        if (!finishActivity) {
                            performanceLtkViewModel.shareLtk(item.ltk, item.lifeCycleDelegate)
                        }
                    }
                })
                .show(
                    item.lifeCycleDelegate.lifeCycleActivity.supportFragmentManager,
                    resources.getString(R.string.share_ltk_fragment_tag)
                )
        }
    }

    private fun showMenu(item: Item) {
        // The flag is set before setContent so the composed DropdownMenu starts expanded. When the
        // layout has no compose container, nothing is shown.
        isMenuExpanded.value = true
        binding.composeContainer?.setContent {
            BoxWithConstraints {
                // Offsets the menu by half the 15% left over by the 85% width, which centres it.
                // At a maxWidth of 400dp the menu is 340dp wide with a 30dp offset.
                val dpOffset = DpOffset(maxWidth * 0.15f / 2, 0.dp)
                DropdownMenu(
                    expanded = isMenuExpanded.value,
                    onDismissRequest = { isMenuExpanded.value = false },
                    modifier = Modifier.fillMaxWidth(0.85f).UiTracking("shareOrEditMenu"),
                    offset = dpOffset
                ) {
                    // The share item clears the flag first so the menu closes before the share
                    // sheet opens.
                    DropdownMenuItem(
                        onClick = {
                            isMenuExpanded.value = false
                            shareLtk(item)
                        },
                        modifier = Modifier.UiTracking("dropdown_share")
                    ) { }
                    // The remove item likewise closes the menu, then shows the delete
                    // confirmation.
                    DropdownMenuItem(
                        onClick = {
                            isMenuExpanded.value = false
                            removeLtk(item)
                        },
                        modifier = Modifier.UiTracking("dropdown_remove")
                    ) { }
                }
            }
        }
    }

    /**
     * Loads the hero image center-cropped and then given rounded corners of 24 px, with a
     * placeholder while it loads and on error.
     */
    private fun loadImage(imageUrl: String) {
        val glideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        if (glideUrl == null || RsGlide.load(Glide.with(context), glideUrl, null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(binding.ltkImage) == null) {

            // Fallback used when no GlideUrl can be built or the chained load yields null: the
            // placeholder drawable, circle-cropped and with no animation.
            RsGlide.load(Glide.with(context), R.drawable.ltk_image_placeholder)
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(binding.ltkImage)
        }
    }

    /**
     * The list adapter calls create to inflate a fresh row layout inside the given parent.
     */
    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<Item> {
            return PerformanceLtkViewHolder(inflater, parent)
        }
    }

    companion object {
        /**
         * Width passed to the image helper when building the hero image URL.
         */
        private const val IMAGE_WIDTH = 140
    }
}
