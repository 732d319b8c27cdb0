/*
 * Fills a RecyclerView with a create-new-list row at position 0, then one row per WishCollection
 * in addToListViewModel.data, plus a loading row while RecyclerViewLoader is active. The view
 * model owns the data, and listsOnScreen keeps the lists last dispatched so update() can diff old
 * against new with DiffUtil. Both update methods stop the loader before the rows are recomputed.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.AddToListListItemBinding
import com.cyrorio.liketoknowit.databinding.CreateNewListListItemBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FetchDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import org.koin.core.component.KoinComponent

class AddToListAdapter(
    private val wish: () -> Wish,
    private val fetchDelegate: FetchDelegate,
    private val addToListViewModel: AddToListViewModel,
    private val bottomSheetDelegate: BottomSheetDelegate
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Updatable<List<Any>>,
    RecyclerViewLoader.Delegate,
    KoinComponent {

    companion object {
        const val LIST_VIEW_TYPE = 4
        const val CREATE_NEW_VIEW_TYPE = 5
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * The lambda delays reading recyclerView until the loader needs it; a read before
     * onAttachedToRecyclerView throws UninitializedPropertyAccessException.
     */
    override val loader = RecyclerViewLoader(this) { recyclerView }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Holds the lists as last dispatched, without the leading blank row, and serves as the old
     * side of the next diff.
     */
    private val listsOnScreen = mutableListOf<WishCollection>()

    fun isLoading(): Boolean = loader.isLoading

    /**
     * The data argument is ignored; rows are rebuilt from addToListViewModel.data after the
     * fetching and refreshing state is reset.
     */
    override fun update(data: List<Any>) {
        loader.stopLoading()
        fetchDelegate.isFetching = false
        fetchDelegate.onRefreshingStateChanged(false)
        update()
    }

    override fun getItemViewType(pos: Int): Int {
        // While loading, only the loader's position maps to -1, and every other position,
        // including 0, maps to LIST_VIEW_TYPE.
        if (loader.isLoading) {
            return when (pos) {
                // -1 is the loading view type
                loader.getLoadingItemPosition() -> -1
                else -> LIST_VIEW_TYPE
            }
        }
        return when (pos) {
            0 -> CREATE_NEW_VIEW_TYPE
            else -> LIST_VIEW_TYPE
        }
    }

    /**
     * Counts the create-new row, the optional loading row, then the lists: three lists give 5
     * while loading and 4 otherwise.
     */
    override fun getItemCount() = 1 + (if (loader.isLoading) 1 else 0) + addToListViewModel.data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        -1 -> LoadingViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)
        LIST_VIEW_TYPE -> AddToListItemViewHolder(
            AddToListListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            bottomSheetDelegate
        )
        CREATE_NEW_VIEW_TYPE -> CreateNewListItemViewHolder(
            CreateNewListListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            bottomSheetDelegate
        )
        else -> throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            -1 -> bindLoadingViewHolder(holder as LoadingViewHolder)
            LIST_VIEW_TYPE -> bindAddToListViewHolder(holder as AddToListItemViewHolder, position)
            CREATE_NEW_VIEW_TYPE -> bindCreateNewListViewHolder(holder as CreateNewListItemViewHolder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AddToListItemViewHolder) {
            holder.clear()
        }
    }

    private fun bindLoadingViewHolder(holder: LoadingViewHolder) {
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // A negative top margin of 18dp shifts the loading row up into the space above it, and the
        // bottom margin is 4dp.
        val madMargin = AndroidUtilities.dp(-18f, holder.context)
        layoutParams.topMargin = madMargin
        layoutParams.bottomMargin = AndroidUtilities.dp(4f, holder.context)
        holder.itemView.layoutParams = layoutParams
    }

    private fun bindAddToListViewHolder(holder: AddToListItemViewHolder, pos: Int) {
        val size = addToListViewModel.data.size - 1
        // Adapter positions run one ahead of data indices because of the create-new row. With 3
        // lists, pos 3 binds index 2, while pos 4 gives index 3, outside 0..2, so that holder is
        // left unbound.
        val position = pos - 1
        when (position) {
            in 0..size -> holder.onBind(
                AddToListItemViewHolder.Item(
                    addToListViewModel.data[position],
                    wish()
                )
            )
        }
    }

    private fun bindCreateNewListViewHolder(holder: CreateNewListItemViewHolder) {
        // wish() is called on every bind, so the row shows the wish as it is at that moment.
        holder.onBind(wish())
    }

    internal fun update() {
        loader.stopLoading()
        // A blank WishCollection is put in front of both the old and new lists so that diff index
        // 0 matches the create-new row at adapter position 0.
        val empty = listOf(WishCollection())
        val newItems = empty + addToListViewModel.data
        DiffUtil.calculateDiff(FavoriteListDiffCallback(empty + listsOnScreen, newItems))
            .also { diffResult ->
                listsOnScreen.clear()
                addToListViewModel.data.forEach { listsOnScreen.add(it.copy()) }
                diffResult.dispatchUpdatesTo(this)
            }
    }

    fun clear() {
        // Locks on the data list while clearing it. No notify call happens here, so the rows on
        // screen stay until update() runs.
        synchronized(addToListViewModel.data) { addToListViewModel.data.clear() }
    }
}
