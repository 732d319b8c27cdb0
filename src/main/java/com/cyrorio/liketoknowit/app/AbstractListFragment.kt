/*
 * Base fragment for list screens that puts a RecyclerView inside a pull-to-refresh layout.
 * onCreateView inflates the list binding, and onViewCreated finds both views, wires the refresh
 * gesture and calls setupRecyclerView to attach the layout manager, divider, adapter and click
 * forwarding. Refresh state passes through onRefreshingStateChanged, which stores the flag,
 * updates the layout and restarts a LoaderTimeout whose callback clears the flag again. Scroll
 * callbacks enable pull-to-refresh only while the first item is fully visible. onDestroyView drops
 * the view references, and the next onViewCreated sets them again.
 */
package com.cyrorio.liketoknowit.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.ListFragmentBinding
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout
import com.cyrorio.liketoknowit.search.globalsearch.helpers.LoaderTimeout
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.CustomDividerItemDecoration
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import timber.log.Timber

abstract class AbstractListFragment<T : AbstractRecyclerViewAdapter<*>> : BaseFragment() {

    /**
     * When this is null, setupRecyclerView attaches no adapter, and stopLoading and clearItems do
     * nothing.
     */
    abstract val adapter: T?
    open val itemDecoration: RecyclerView.ItemDecoration by lazy {
        CustomDividerItemDecoration(requireContext())
    }

    /**
     * The JvmName annotations keep the property accessors from clashing with the explicit
     * getRecyclerView() below on the JVM.
     */
    @get:JvmName("recyclerViewValue") @set:JvmName("setRecyclerViewValue")
    protected var recyclerView: RecyclerView? = null

    fun getRecyclerView(): RecyclerView? = recyclerView
    /**
     * The JvmName keeps the getter apart from the isRefreshing() function; the private setter
     * means only onRefreshingStateChanged changes the flag.
     */
    @Volatile
    @get:JvmName("isRefreshingValue")
    var isRefreshing: Boolean = false
        private set

    /** Function form of [isRefreshing] (the list screens call it so). */
    fun isRefreshing(): Boolean = isRefreshing

    /** Ends the adapter's loading row and the pull-to-refresh state. */
    open fun stopLoading() {
        adapter?.stopLoading()
        // Only ends refresh when one is active, so an idle screen doesn't restart or stop the
        // layout for nothing.
        if (isRefreshing) onRefreshingStateChanged(false)
    }
    protected var pullRefreshLayout: PullRefreshLayout? = null
    private val loaderTimeout = LoaderTimeout(toString())
    var onScrollListener: RecyclerView.OnScrollListener? = null

    private val defaultLayout = R.layout.list_fragment
    override val layoutResourceId: Int? = defaultLayout

    /**
     * Builds a new vertical manager on every read, so setupRecyclerView takes one fresh instance
     * per setup; subclasses override this for grid layouts.
     */
    open val layoutManager: RecyclerView.LayoutManager?
        get() {
            val layoutManager = NpaLinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.VERTICAL
            return layoutManager
        }

    /**
     * These are nullable casts, so a non-null manager of another type throws ClassCastException;
     * callers check the type first.
     */
    private val asGridLayoutManager: NpaGridLayoutManager?
        get() = recyclerView?.layoutManager as NpaGridLayoutManager?

    private val asStaggeredGridLayoutManager: NpaStaggeredGridLayoutManager?
        get() = recyclerView?.layoutManager as NpaStaggeredGridLayoutManager?

    private val asLinearLayoutManager: NpaLinearLayoutManager?
        get() = recyclerView?.layoutManager as NpaLinearLayoutManager?

    lateinit var binding: ViewBinding
    val bindingIsInitialized: Boolean
        get() = this::binding.isInitialized

    /**
     * Gives 0 when there is no manager or the type is not known. Staggered grids report one
     * position per span and take the smallest, for example [4, 2] gives 2.
     */
    val currentVisibleItemPosition: Int
        @SuppressWarnings("deprecation")
        get() = when (recyclerView?.layoutManager) {
            is NpaStaggeredGridLayoutManager -> asStaggeredGridLayoutManager?.findFirstVisibleItemPositions(null).let {
                getFirstVisibleItemPosition(it ?: IntArray(0))
            }
            null, is NpaGridLayoutManager -> asGridLayoutManager?.let { gridLayoutManager ->
                gridLayoutManager.findFirstCompletelyVisibleItemPosition()
            } ?: 0
            null, is NpaLinearLayoutManager -> asLinearLayoutManager?.let { linearLayoutManager ->
                linearLayoutManager.findFirstVisibleItemPosition()
            } ?: 0
            else -> 0
        }

    /**
     * Returns the minimum of the array, or 0 when it is empty. For example, [5, 3, 7] keeps 5,
     * then 3, and returns 3.
     */
    private fun getFirstVisibleItemPosition(firstVisibleItemPositions: IntArray): Int {
        var minValue = 0
        firstVisibleItemPositions.indices.forEach { position ->
            if (position == 0) {
                minValue = firstVisibleItemPositions[position]
            } else {
                val value = firstVisibleItemPositions[position]
                if (value < minValue) {
                    minValue = value
                }
            }
        }
        return minValue
    }

    /**
     * Subclasses override this to load data; the base only turns on the refresh state.
     */
    protected open fun requestDataRefresh() {
        onRefreshingStateChanged(true)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned here; bindingIsInitialized lets callers check before touching it.
        binding = ListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pullRefreshLayout = view.findViewById(R.id.pull_to_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)

        pullRefreshLayout?.apply {
            this@AbstractListFragment.context?.let {
                setRefreshDrawable(PullToRefreshDrawable(it, this))
            }
            // The timeout is restarted before the subclass starts loading.
            setOnRefreshListener {
                restartReload()
                requestDataRefresh()
            }
        }
        setupRecyclerView()
    }

    @CallSuper
    @VisibleForTesting
    open fun onRefreshingStateChanged(isRefreshing: Boolean) {
        // The flag is set before the layout is updated, so overrides that run after super see the
        // new value.
        this.isRefreshing = isRefreshing
        pullRefreshLayout?.let { pullRefreshLayout ->
            pullRefreshLayout.setRefreshing(isRefreshing)
            if (isRefreshing) {
                // Each refresh start restarts the timeout, so the timeout callback can reset the
                // state to false.
                restartReload()
            }
        }
    }

    private fun restartReload() {
        // Passes 0, a condition that holds while refreshing or while NetworkUtilities reports
        // offline, and a callback that ends the refresh state.
        loaderTimeout.restartLoad(0, {
            isRefreshing || !NetworkUtilities.isOnlineOrToast()
        }, {
            onRefreshingStateChanged(false)
        })
    }

    /**
     * onRecyclerViewScrolled sets isEnabled on every scroll, so this can be overridden by the next
     * scroll event.
     */
    protected fun setPullRefreshLayoutDisabled() {
        pullRefreshLayout?.apply {
            isEnabled = false
        }
    }

    protected fun setPullRefreshLayoutEnabled() {
        pullRefreshLayout?.apply {
            isEnabled = true
        }
    }

    @VisibleForTesting
    protected open fun onRecyclerViewScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Decorations are refreshed only once scrolling has stopped.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            try {
                recyclerView.invalidateItemDecorations()
            } catch (exception: IllegalStateException) {
                // Decorations can't be invalidated during a layout or scroll; skip this time
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the screen pauses.
        context?.let { UIUtilities.hideSoftInputForView(it) }
    }

    @VisibleForTesting
    protected open fun onRecyclerViewScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // True when the list sits at its top. For example, if position 3 is the first fully
        // visible item, the result is false and pull-to-refresh is disabled. Staggered grids use
        // the first span's first visible position, not its first completely visible one.
        val isFirstCompletelyVisibled = when (recyclerView.layoutManager) {
            is NpaGridLayoutManager -> (recyclerView.layoutManager as NpaGridLayoutManager).findFirstCompletelyVisibleItemPosition()
            is NpaLinearLayoutManager -> (recyclerView.layoutManager as NpaLinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            is NpaStaggeredGridLayoutManager -> (recyclerView.layoutManager as NpaStaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]
            else -> 0
        } == 0
        pullRefreshLayout?.let {
            it.isEnabled = isFirstCompletelyVisibled
        }
    }

    @CallSuper
    protected open fun addOnScrollListener() {
        // Removes the old listener first so that callbacks aren't registered twice.
        onScrollListener?.let {
            recyclerView?.removeOnScrollListener(it)
        }
        setOnScrollListener()
    }

    @CallSuper
    protected open fun setOnScrollListener() {
        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@AbstractListFragment.onRecyclerViewScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                this@AbstractListFragment.onRecyclerViewScrollStateChanged(recyclerView, newState)
            }
        }
        // The cast is needed because a mutable property can't be smart-cast after assignment.
        recyclerView?.addOnScrollListener(onScrollListener as RecyclerView.OnScrollListener)
    }

    @CallSuper
    protected fun setupRecyclerView() {
        setupRecyclerView(recyclerView)
    }

    @CallSuper
    protected fun setupRecyclerView(recyclerView: RecyclerView?) {
        // Stores the given view, so a subclass can set up a different RecyclerView through this
        // overload.
        this.recyclerView = recyclerView
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(itemDecoration)
        // A null animator disables change and move animations.
        recyclerView?.itemAnimator = null
        // This assumes adapter changes never resize the RecyclerView itself.
        recyclerView?.setHasFixedSize(true)
        adapter?.apply {
            recyclerView?.adapter = this
            // Each click's position is forwarded to onAdapterItemClick.
            setOnItemClickListener { _, position ->
                this@AbstractListFragment.onAdapterItemClick(position)
            }
        }
    }

    protected open fun onAdapterItemClick(position: Int) {
        // If needed, can be overridden by implementations
    }

    fun smoothScrollToPosition(position: Int) {
        try {
            // Jumps to the position without animation; any exception is logged through Timber.
            recyclerView?.scrollToPosition(position)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun clearItems() {
        adapter?.clear()
    }

    fun showLoading(shouldClearItems: Boolean) {
        // With true, this only clears the items and doesn't call the no-argument showLoading.
        if (shouldClearItems) {
            clearItems()
            return
        }
        showLoading()
    }

    override fun onDestroyView() {
        // Drops the view references so the fragment holds no views once they are destroyed.
        onScrollListener = null
        pullRefreshLayout = null
        recyclerView = null
        super.onDestroyView()
    }
}
