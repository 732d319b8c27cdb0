/*
 * At construction, loads the available hashtags on the IO dispatcher, then swaps them into the
 * list on the main thread and redraws everything. Each bound row gets a click listener that looks
 * the hashtag up by name on IO. On a match, the listener posts a HashtagSelectedEvent on MainBus
 * from the main thread.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.hashtags.model.Hashtag
import com.cyrorio.liketoknowit.utilities.CaptionHelper
import com.cyrorio.liketoknowit.utilities.MainBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The available hashtags ([HashtagsHelper.getAvailableHashtags], in its order) as a row of round
 * images, [large] or small. Tapping one opens the LTKs of that hashtag.
 */
class HashtagsAdapter(
    private val large: Boolean,
    private val context: Context,
    private val lifeCycleScope: CoroutineScope,
) : RecyclerView.Adapter<CircleHashtagViewHolder>() {

    /**
     * Changed only inside the main-thread withContext block, so RecyclerView never reads it
     * half-filled.
     */
    private val hashtags = mutableListOf<Hashtag>()

    init {
        // Until this load finishes, getItemCount is zero and the row is empty.
        load()
    }

    private fun load() {
        // Runs in the given scope; if that scope is cancelled before the load ends, the list stays
        // empty.
        lifeCycleScope.launch(Dispatchers.IO) {
            val available = HashtagsHelper.getAvailableHashtags(context)
            withContext(Dispatchers.Main) {
                hashtags.clear()
                hashtags.addAll(available)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = hashtags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircleHashtagViewHolder =
        CircleHashtagViewHolder(LayoutInflater.from(parent.context), parent, large)

    override fun onBindViewHolder(holder: CircleHashtagViewHolder, position: Int) {
        val hashtag = hashtags[position]
        // The holder's own context is used for binding; the adapter's context is used only for the
        // lookups.
        holder.bind(hashtag, holder.context)
        // The listener is set anew on every bind, so it captures the hashtag now at this position.
        holder.itemView.setOnClickListener {
            lifeCycleScope.launch(Dispatchers.IO) {
                // A hashtag with a blank name has nothing to open.
                val selected = CaptionHelper.getHashtagByName(hashtag.name, context) ?: return@launch
                withContext(Dispatchers.Main) {
                    // Carries the looked-up hashtag's title, which SearchLtksByHashtagFragment
                    // uses as its toolbar title.
                    MainBus.sBus.post(HashtagSelectedEvent(selected, selected.title))
                }
            }
        }
    }

    override fun onViewRecycled(holder: CircleHashtagViewHolder) {
        // Lets the holder clear its icons before RecyclerView reuses it.
        holder.onViewRecycled()
        super.onViewRecycled(holder)
    }
}
