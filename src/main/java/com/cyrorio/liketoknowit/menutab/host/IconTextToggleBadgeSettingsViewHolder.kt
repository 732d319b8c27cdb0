/*
 * Binds one menu row: an optional icon and title, then either a switch or a count badge depending
 * on the item type, plus an optional help tooltip. For click rows with a badge source, bind()
 * starts a coroutine in the hosting activity's lifecycleScope that collects a StateFlow and passes
 * each value to badgeObserver. badgeJob is the shared handle to that collection. bind() cancels
 * any earlier collection before starting a new one, and onViewRecycled cancels it, so a reused row
 * never shows counts from an item it no longer displays.
 */
package com.cyrorio.liketoknowit.menutab.host

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf0
import com.cyrorio.liketoknowit.databinding.PubListItemIconTextToggleBadgeSettingLayoutBinding
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class IconTextToggleBadgeSettingsViewHolder private constructor(
    private val viewBinding: ViewBinding
) : AbstractViewHolder<IMenuAdapter.Item?>(viewBinding.root) {

    private var item: IMenuAdapter.Item? = null

    /**
     * Handle to the running badge collection for the bound item; null when the row has no badge
     * source.
     */
    private var badgeJob: Job? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup)
            : this(
        PubListItemIconTextToggleBadgeSettingLayoutBinding.inflate(
            inflater,
            parent,
            false
        )
    )

    val binding get() = viewBinding as PubListItemIconTextToggleBadgeSettingLayoutBinding

    override fun bind(item: IMenuAdapter.Item?, context: Context) {
        this@IconTextToggleBadgeSettingsViewHolder.item = item
        // Holders are reused across items, so the previous item's collection must stop before this
        // one starts, or its values would keep overwriting this row's badge.
        badgeJob?.cancel()
        badgeJob = null

        binding.root.setBackgroundResource(item?.backgroundColor ?: R.color.runway_base_white)

        val icon = item?.icon
        if (icon == null) {
            binding.icon.visibility = View.GONE
        } else {
            binding.icon.visibility = View.VISIBLE
            binding.icon.setImageResource(icon)
        }

        binding.iconTextTitle.text = item?.title
        // Only an explicit false resets the typeface; true or a null item leaves whatever typeface
        // the view already had.
        if (item?.titleIsBold == false) {
            binding.iconTextTitle.setTypeface(null, Typeface.NORMAL)
        }

        if (item?.itemType == IMenuAdapter.ItemType.CLICK) {
            binding.toggle.visibility = View.GONE
            if (binding.badge.text.nullIf0() != null) {
                binding.badge.visibility = View.GONE
            } else {
                binding.badge.visibility = View.VISIBLE
            }
            val activity = context.getActivity() as? FragmentActivity
            // All three must hold to start collecting; otherwise the badge is made INVISIBLE,
            // which keeps its layout space rather than collapsing it.
            if (item.hasBadge && activity != null && item.badgeLiveData() != null) {
                // Collection runs in the activity's lifecycleScope and is cancelled when the
                // row is rebound or recycled.
                badgeJob = activity.lifecycleScope.launch {
                    // If the source is null by the time the coroutine runs, it ends without
                    // touching the badge.
                    val flow = item.badgeLiveData() as StateFlow<Any?>? ?: return@launch
                    flow.collect {
                        Timber.d("updatepip: bind() numberOfPosts.collect: $it")
                        // Int or null values pass straight through. A Pair uses its first element
                        // only when that is an Int, so Pair(3, x) shows 3, while a Pair with any
                        // other first element is ignored. Every other type is passed on as 0.
                        when (it) {
                            null, is Int -> {
                                badgeObserver(it as Int?)
                            }
                            is Pair<*, *> -> {
                                if (it.first is Int) {
                                    badgeObserver(it.first as Int)
                                }
                            }
                            else -> {
                                badgeObserver(0)
                            }
                        }
                    }
                }
            } else {
                binding.badge.visibility = View.INVISIBLE
            }
        } else {
            binding.toggle.visibility = View.VISIBLE
            binding.badge.visibility = View.GONE
            // The listener is detached first because setting isChecked fires
            // OnCheckedChangeListener, which would otherwise report this programmatic state as a
            // user change.
            binding.toggle.setOnCheckedChangeListener(null)
            binding.toggle.isChecked = item?.itemIsChecked?.invoke() ?: false
            // A user tap triggers both listeners: onClick with the current adapter position, then
            // onToggleChange with the new checked state.
            binding.toggle.setOnClickListener {
                item?.onClick?.invoke(adapterPosition, item)
            }
            binding.toggle.setOnCheckedChangeListener { _, isChecked ->
                item?.onToggleChange?.invoke(isChecked)
            }
        }

        // Hidden by default, and shown only when the item supplies help text.
        binding.helpIcon.visibility = View.GONE
        item?.showHelpIcon
        item?.helpIconText?.let { helpText ->
            binding.helpIcon.visibility = View.VISIBLE
            binding.helpIcon.setOnClickListener {
                // A new tooltip is built on each tap and anchored below the icon. It closes after
                // 3000 ms, on click or on a touch outside it.
                Balloon.Builder(context)
                    .setText(helpText)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setAutoDismissDuration(3000L)
                    .setDismissWhenClicked(true)
                    .setDismissWhenTouchOutside(true)
                    .setMarginHorizontal(12)
                    .setTextSize(12F)
                    .setBackgroundColorResource(R.color.runway_base_grey_blue_50)
                    .setTextColorResource(R.color.runway_base_black)
                    .setPadding(8)
                    .build().showAlignBottom(binding.helpIcon)
            }
        }
    }

    /**
     * When the count survives nullIf0, the badge is shown with a background chosen from its value;
     * otherwise the badge becomes INVISIBLE so the row's layout does not shift.
     */
    fun badgeObserver(count: Int?) {
        count?.nullIf0()?.let {
            binding.badge.visibility = View.VISIBLE
            binding.badge.setBackgroundResource(
                when (it) {
                    0 -> R.drawable.pub_pill_gray_filled_text_view
                    else -> R.drawable.pub_pill_bright_filled_text_view
                }
            )
            binding.badge.text = it.toString()
        } ?: run {
            binding.badge.visibility = View.INVISIBLE
        }
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        // Stops the collection and drops the item reference when the row leaves the screen.
        badgeJob?.cancel()
        badgeJob = null
        item = null
    }
}
