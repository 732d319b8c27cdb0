/*
 * Lays out each entry of the view model's ltkStats as two adapter rows: a header row at the even
 * position and an item row at the odd position after it. A header shows a date only when its
 * stat's date differs from the previous stat's date. Item rows get their ltk data from the ltks
 * map, keyed by ltk id. If the map has no entry, they use the ltk carried inside a matching stat.
 * Swipe layouts are tracked by a ViewBinderHelper, and tapping an item's foreground passes its ltk
 * to editLtkDelegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.EditLtkDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.model.LtkStatModel
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlin.math.floor
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PerformanceLtkAdapter(
    private val context: Context,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val editLtkDelegate: EditLtkDelegate
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), KoinComponent {

    /**
     * Injected through Koin. ltkStats reads the view model's list on every access, so the adapter
     * and the view model share that list, and clear() empties it for both.
     */
    private val performanceLtkViewModel: PerformanceLtkViewModel by inject()
    val ltkStats
        get() = performanceLtkViewModel.ltkStats

    private val viewBinderHelper = ViewBinderHelper()
    /**
     * Consulted first when binding an item row. Stats whose id is missing here fall back to
     * searching ltkStats.
     */
    private val _ltks = mutableMapOf<String, LtkDataLtk>() // <ltkId, ltkData>
    val ltks: MutableMap<String, LtkDataLtk>
        get() = _ltks

    init {
        // Only one swipe row can be open at a time. Opening one closes whichever was open before.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> =
            when (viewType) {
                0 -> PerformanceLtkHeaderViewHolder.Creator().create(LayoutInflater.from(context), parent)
                else -> PerformanceLtkViewHolder.Creator().create(LayoutInflater.from(context), parent)
            }

    /**
     * Each stat produces a header row and an item row. For example, 3 stats give 6 rows.
     */
    override fun getItemCount() = ltkStats.size * 2

    /**
     * Even positions give 0, which onCreateViewHolder turns into a header holder. Odd positions
     * give 1, which becomes an item holder.
     */
    override fun getItemViewType(position: Int) = position % 2

    override fun clear() {
        super.clear()
        ltkStats.clear()
        _ltks.clear()
        notifyDataSetChanged()
    }

    /**
     * Maps a row to its stat index, so 4 and 5 both map to 2. It returns the stat's own ltk rather
     * than the ltks map entry, and the index must be within ltkStats.
     */
    fun getLtkAtPosition(position: Int): LtkDataLtk? {
        val actualPosition =
                floor(position / 2.0)
                        .toInt() // since every other position is a header do the position /2 math
        return ltkStats[actualPosition].ltk
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        UIUtilities.setFullSpan(holder)
        val actualPosition = floor(position / 2.0).toInt() // since every other position is a header do the position / 2 math
        var isDateChanged = false
        // Positions whose stat index falls past the end of ltkStats bind nothing.
        if (actualPosition in 0 until ltkStats.size) {
            val statModel: LtkStatModel = ltkStats[actualPosition].copy()

            if (position % 2 == 0) { // if is header
                val item = PerformanceLtkHeaderViewHolder.Item(statModel, ltks[statModel.ltkId])
                // The first stat always gets a date. Every later stat gets one only when its
                // dateMillis differs from the stat before it. For example, dates A, A, B show
                // headers at positions 0 and 4 only.
                if (actualPosition == 0) {
                    isDateChanged = true
                } else if (!isDateChanged && actualPosition > 0) {
                    isDateChanged = ltkStats[actualPosition - 1].dateMillis != ltkStats[actualPosition].dateMillis
                }

                (holder as PerformanceLtkHeaderViewHolder).apply {
                    showDateHeader = isDateChanged
                    bind(item, context)
                }
            } else {
                val item: PerformanceLtkViewHolder.Item
                // Prefers the map entry. Otherwise it picks the first stat whose ltk id equals
                // this stat's ltkId.
                var ltk = ltks[statModel.ltkId]
                if (ltk == null) {
                    ltk = ltkStats.find { with(KotlinExtensions) { it.ltk?.id.eq(statModel.ltkId) } }?.ltk
                }

                if (ltk != null) {
                    // This mutates the shared ltk object, so the change stays on the map entry or
                    // stat. The media object is chosen using videoMediaId. For non-video media,
                    // videoMediaId is then replaced with that media's CDN URL.
                    ltk.mediaObject = Ltk.findMediaObject(statModel.mediaObjects, ltk.videoMediaId)
                    if (ltk.mediaObject?.type != "video") {
                        ltk.videoMediaId = ltk.mediaObject?.mediaCdnUrl
                    }
                }
                item = PerformanceLtkViewHolder.Item(statModel, ltk, lifeCycleDelegate)
                // A type check instead of a cast, so a holder of another type is skipped without
                // binding.
                if (holder is PerformanceLtkViewHolder) {
                    holder.bind(item, context)

                    val swipeLayout: SwipeRevealLayout? = holder.binding.swipeToRevealLayout
                    swipeLayout?.let {
                        // Keyed by adapter position, so each row's open or closed swipe state is
                        // restored when it is recycled.
                        viewBinderHelper.bind(it, position.toString())
                    }

                    holder.binding.myLtkFgItem.setOnClickListener {
                        // Resolves the ltk at click time using the position captured when the row
                        // was bound.
                        val ltk: LtkDataLtk? = getLtkAtPosition(position)
                        if (ltk != null) {
                            editLtkDelegate.editLtk(ltk)
                        }
                    }
                }
            }
        }
    }
}
