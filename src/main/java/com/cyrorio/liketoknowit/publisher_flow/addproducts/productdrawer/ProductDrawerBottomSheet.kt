/*
 * Drives a product drawer built on a Material bottom sheet that shows the draft's products in a
 * three-column grid and moves between a hidden or header-only peek, a compact single-row view and
 * a full-page view with an edit mode for removing products. Changes to the view model's product
 * LiveData update the adapter, pick the drawer mode and measure the single-row height once. The
 * slide callback compares the sheet's visible height with the two peek heights to switch modes and
 * send tracking events. Keyboard show and hide callbacks collapse the sheet or restore its peek
 * height, and they share the mode flags with the slide callback.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.SparseBooleanArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.ChangeHeaderDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.SelectorDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.KeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.IKeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Controller class for the ProductDrawer BottomSheet.
 *
 * @param trackingPage  Page name passed to event tracking
 * @param lifeCycleDelegate An implementation of [LifeCycleDelegate] to retrieve the Activity and LifeCycleOwner
 * @param bottomSheetView The [View] from the layout that this BottomSheet is tied to
 */
class ProductDrawerBottomSheet(
    private val context: Context,
    private val trackingPage: String,
    private var selectorDelegate: SelectorDelegate?,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val bottomSheetView: LinearLayout,
) : KeyboardListener.KeyboardListenerCallback, ChangeHeaderDelegate, KoinComponent {

    /**
     * Assigned in setBehavior, which init runs before setObservers, so the observer can rely on
     * it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    /**
     * Supplied by Koin through the KoinComponent interface; it is both the source of the products
     * and the place where removals go.
     */
    private val draftDataViewModel : DraftDataViewModel by inject()
    /**
     * Found through the root view rather than inside the sheet, and only stored here.
     */
    private var pullRefreshLayout: PullRefreshLayout? = null

    // View references
    private lateinit var recyclerView: RecyclerView

    // Header views
    private lateinit var expander: View
    private lateinit var leftText: TextView
    private lateinit var centerText: TextView
    private lateinit var rightText: TextView
    private lateinit var headerSeparator: View

    // Keyboard status boolean to maintain keyboard interaction state
    var isKeyboardShowing = false
    /**
     * Set once, when products first appear, so the automatic jump to compact mode happens a single
     * time.
     */
    var hasShownSingleRow = false
    /**
     * True after a drag up switches the drawer to full page, and false again whenever
     * setAtSingleRowHeight runs.
     */
    var isFullPage = false
    /**
     * Holds the sheet at the single-row height while it is dragged down from full page; every
     * state change except DRAGGING (and unknown states) clears it.
     */
    private var stayAtSingleRowHeight: Boolean = false
    /**
     * Starts at -1 meaning not measured; the observer sets it once from the sheet's measured
     * height.
     */
    private var singleRowPeekHeight = -1
    /**
     * The 52 dp header peek height in pixels, computed while the object is constructed; at
     * densityDpi 480 it is 52 * 3 = 156 px.
     */
    private val headerPeekHeight = convertDpToPixel(HEADER_PEEK_HEIGHT_PIXELS).toInt()

    /**
     * The product list from the last observer call, used to skip the adapter refresh when the list
     * has not changed.
     */
    private var lastSetOfProducts: List<IPublisherProduct>? = null

    // Initialize after view setup
    private val bottomSheetAdapter: ProductDrawerAdapter by lazy {
        // The first access, made from setRecyclerView during init, posts the current products so
        // the observer runs once after construction and fills the drawer.
        draftDataViewModel.productLiveData.postValue(draftDataViewModel.products)
        ProductDrawerAdapter(context, this)
    }

    /**
     * Order matters: views must be found before the RecyclerView uses them, and the behavior must
     * exist before the observer, which reads bottomSheetBehavior, can fire.
     */
    init {
        setViews()
        setRecyclerView()
        setBehavior()
        setObservers()
        setListeners()

        (context as Activity).window.exitTransition
    }

    fun getAdapter(): ProductDrawerAdapter {
        return bottomSheetAdapter
    }

    /**
     * Replaces the delegate that is told to refresh after products are removed in edit mode.
     */
    fun setDelegates(
        selectorDelegate: SelectorDelegate
    ) {
        this.selectorDelegate = selectorDelegate
    }

    /**
     * The last drawer state sent to tracking; starting empty means the first state is always sent.
     */
    private var lastState = ""

    /**
     * Grabs the necessary views from the layout that this BottomSheet is tied to
     */
    private fun setViews() {
        // rootView makes the lookup search the whole view tree, not just the sheet.
        pullRefreshLayout = bottomSheetView.rootView.findViewById(R.id.pull_to_refresh_layout)
        recyclerView = bottomSheetView.findViewById(R.id.product_drawer_recycler_view)
        expander = bottomSheetView.findViewById(R.id.expander)
        leftText = bottomSheetView.findViewById(R.id.left_text)
        centerText = bottomSheetView.findViewById(R.id.center_text)
        rightText = bottomSheetView.findViewById(R.id.right_text)
        headerSeparator = bottomSheetView.findViewById(R.id.header_separator)
    }

    /**
     * Registration happens only when the activity implements IKeyboardListener; cleanUp must be
     * called to remove it.
     */
    private fun setListeners() {
        val lifeCycleActivity = lifeCycleDelegate.lifeCycleActivity
        if (lifeCycleActivity is IKeyboardListener) {
            lifeCycleActivity.registerKeyboardListener(this@ProductDrawerBottomSheet)
        }
    }

    fun cleanUp() {
        val lifeCycleActivity = lifeCycleDelegate.lifeCycleActivity
        if (lifeCycleActivity is IKeyboardListener) {
            lifeCycleActivity.unregisterKeyboardListener(this@ProductDrawerBottomSheet)
        }
    }

    /**
     * The observer ignores the emitted value and reads the view model's product lists directly.
     */
    private fun setObservers() {
        // Draft Data changes observer
        draftDataViewModel.productLiveData.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            // List equality compares the elements, so a new list with the same products counts as
            // unchanged.
            val isTheSameProductSet =
                lastSetOfProducts == draftDataViewModel.savedAndUnsavedProducts

            if (!isTheSameProductSet) {
                val products =  draftDataViewModel.savedAndUnsavedProducts
                getAdapter().update(products, true)

                if (isKeyboardShowing) {
                    keyboardNowShowing()
                    // Update quantity heading
                    setQuantityHeading()
                } else if (!getAdapter().isEditing()) {

                    // Nothing here changes while the adapter is in edit mode, so a selection in
                    // progress is left alone.
                    val totalProducts = draftDataViewModel.savedAndUnsavedProductsSize

                    // Show the single row only the first time products are present
                    if (totalProducts > 0 && !hasShownSingleRow) {
                        hasShownSingleRow = true
                        Timber.d("drawer: setObservers().update: mHasShownSingleRow == false, num=${totalProducts}")
                        trackBottomDrawerStateEvent("compact")
                        // Bring to compact mode
                        setBottomDrawerAttributes(false)
                        setAtSingleRowHeight()
                        // Expanding with fit-to-contents while in single-row mode leaves the sheet
                        // at its one-row content height.
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    } else {
                        Timber.d("drawer: setObservers().update: mHasShownSingleRow == true, num=${totalProducts}")
                        setBottomDrawerAttributes(true)
                    }
                }
            }

            // Recorded even when nothing changed, so the next call compares against the latest
            // list.
            lastSetOfProducts = draftDataViewModel.savedAndUnsavedProducts

            // Measuring happens only once; later changes to the products do not re-measure the
            // single-row height.
            if (getAdapter().getProducts().isNotEmpty() && singleRowPeekHeight == -1) {
                // Passing 0 for both specs means UNSPECIFIED, so the result is the full content
                // height; because the adapter is in single-row mode here, that is header plus one
                // row.
                bottomSheetView.measure(0, 0)
                singleRowPeekHeight = bottomSheetView.measuredHeight

                // Once products exist the sheet can no longer be swiped away and rests at the
                // header height.
                bottomSheetBehavior.isHideable = false
                bottomSheetBehavior.setPeekHeight(headerPeekHeight, true)

                Timber.d("drawer: keyboardNowHidden, mSingleRowPeekHeight=$singleRowPeekHeight")
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView.adapter = getAdapter()
        // Three columns; the item decoration is given the same column count.
        recyclerView.layoutManager = NpaGridLayoutManager(context, 3)
        recyclerView.addItemDecoration(GridItemDecoration(8,8, false, 3))
    }

    private fun setBehavior() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)
        // The sheet starts hidden until the observer or keyboard callbacks give it a peek height
        // and state.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.isFitToContents = true

        bottomSheetBehavior.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            // These fields live for the whole sheet: rect is reused on every slide, and lastHeight
            // starts at 0, so the first slide with any height counts as going up.
            val rect = Rect()
            var isGoingUp = false
            var isGoingDown = false
            var isSkipFullPageCheck = false
            var lastHeight = 0
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                // Figure out which direction we're scrolling.
                bottomSheetView.getGlobalVisibleRect(rect)
                // The visible height on screen is what gets compared with headerPeekHeight and
                // singleRowPeekHeight, not slideOffset.
                val height = rect.bottom - rect.top
                isGoingUp = height > lastHeight
                isGoingDown = height < lastHeight

                Timber.d("drawer: onSlide height=${height}, isGoingUp=$isGoingUp, isGoingDown=$isGoingDown, isDragging=${bottomSheetBehavior.state == BottomSheetBehavior.STATE_DRAGGING}, stay=$stayAtSingleRowHeight, offset=$slideOffset")
                lastHeight = height

                // Only the first matching branch runs, so a drag toward full height wins over the
                // single-row checks in the same call.
                when {
                    // We're scrolling up from compact to full-page
                    bottomSheetBehavior.state == BottomSheetBehavior.STATE_DRAGGING && isGoingFullHeight(height) -> {
                        Timber.d("drawer: onSlide going full height")
                        trackBottomDrawerStateEvent("open")
                        setGoingFullHeightAttributes()
                        // Stops the full-height check below from running in the same call that
                        // just switched to full page.
                        isSkipFullPageCheck = true
                    }

                    // We're scrolling down from full-page to compact
                    isGoingDown && isAtSingleRowHeight(height) -> {
                        Timber.d("drawer: going down, onSlide keep at SingleRowHeight")
                        trackBottomDrawerStateEvent("compact")
                        // Marks the single-row height as held, so the next branch cannot drop the
                        // sheet to the header height until the state changes.
                        stayAtSingleRowHeight = true
                        setAtSingleRowHeight()
                        setBottomDrawerAttributes(false)
                    }

                    // Reached SingleRowHeight without being held there: fall back to the header peek height
                    isAtSingleRowHeight(height) && !stayAtSingleRowHeight -> {
                        Timber.d("drawer: onSlide at SingleRowHeight && dragging, going low")
                        trackBottomDrawerStateEvent("closed")
                        // Resets to single-row mode and lowers the peek to the header height,
                        // which lets the sheet keep falling below one row.
                        setGoingPartialHeightAttributes()
                    }

                    // We're scrolling down from full-page to compact
                    isGoingDown && isGoingPartialHeight(height) -> {
                        Timber.d("drawer: onSlide going partial height")
                        setGoingPartialHeightAttributes()
                    }
                }

                // Bottom drawer now at full-page
                if (!isSkipFullPageCheck && isNowAtFullHeight(isGoingUp, slideOffset)) {
                    Timber.d("drawer: onSlide now at full height, isEditing=${getAdapter().isEditing()}")

                    // The full-page layout is not reapplied while the user is selecting items to
                    // remove.
                    if (!getAdapter().isEditing()) {
                        showFullHeightInfo()
                    }
                }

                // Exact equality means the compact event fires only when a frame lands right on
                // the measured single-row height.
                if (isGoingUp && height == singleRowPeekHeight && !isFullPage)  {
                    Timber.d("drawer: going up, at SingleRowHeight")
                    trackBottomDrawerStateEvent("compact")
                }

                // Fires when a frame lands exactly on the header peek height while moving down.
                if (isGoingDown && height == headerPeekHeight) {
                    Timber.d("drawer: going down, at HeaderHeight")
                    trackBottomDrawerStateEvent("closed")
                }

                // We want to check for isSkipFullPageCheck once, then allow it to be checked again
                // next time onSlide is called
                isSkipFullPageCheck = false
            }

            // Every state except DRAGGING clears the single-row hold, so the hold only lasts
            // through one drag.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val stateName = when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        stayAtSingleRowHeight = false
                        "expanded"
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        stayAtSingleRowHeight = false
                        "collapsed"
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> "dragging"
                    BottomSheetBehavior.STATE_SETTLING -> {
                        stayAtSingleRowHeight = false
                        "settling"
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        stayAtSingleRowHeight = false
                        "hidden"
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        stayAtSingleRowHeight = false
                        "half-expanded"
                    }
                    else -> "unknown"
                }

                Timber.d("drawer: onStateChanged $stateName")

                // Each full expansion shows the grid from the first item.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    recyclerView.scrollToPosition(0)
                }
            }

            // Full height means a slide offset of exactly 1.0 while going up with full-page mode
            // already on.
            private fun isNowAtFullHeight(isGoingUp: Boolean, slideOffset: Float) : Boolean {
                val goingUpAndAtFullHeight = isGoingUp && isFullPage && slideOffset == 1.0F
                Timber.d("drawer: isNowAtFullHeight()=$goingUpAndAtFullHeight")
                return goingUpAndAtFullHeight
            }

            // Switches the adapter to the full grid and turns the header into the Added products
            // and Edit bar.
            private fun showFullHeightInfo() {
                Timber.d("drawer: showFullHeightInfo()")
                getAdapter().setSingleRowMode(false) // Show full-page layout
                getAdapter().update(null, true)
                setFullPageHeaders()
            }

            // True only on the first crossing upward: peek still at header height, height at or
            // above one row, and full page not yet on. The switch itself raises the peek to the
            // single-row height, so this stays false afterwards.
            private fun isGoingFullHeight(height: Int): Boolean {
                val isGoingFullHeight = bottomSheetBehavior.peekHeight == headerPeekHeight && height >= singleRowPeekHeight && !isFullPage && !stayAtSingleRowHeight
                Timber.d("drawer: isGoingFullHeight()=$isGoingFullHeight")
                return isGoingFullHeight
            }

            // The reverse of isGoingFullHeight: peek at single-row height, full page on, and
            // height at or below one row.
            private fun isGoingPartialHeight(height: Int) : Boolean {
                val isGoingPartialHeight = bottomSheetBehavior.peekHeight == singleRowPeekHeight && height <= singleRowPeekHeight && isFullPage && !stayAtSingleRowHeight
                Timber.d("drawer: isGoingPartialHeight()=$isGoingPartialHeight")
                return isGoingPartialHeight
            }

            // Needs both the peek and the current height to equal the single-row height; while the
            // peek is at header height this is always false.
            private fun isAtSingleRowHeight(height: Int): Boolean {
                val isAtSingleRowHeight = bottomSheetBehavior.peekHeight == singleRowPeekHeight && height == singleRowPeekHeight
                Timber.d("drawer: isAtSingleRowHeight()=$isAtSingleRowHeight, peekHeight=${bottomSheetBehavior.peekHeight}, height=$height, fullPage=$isFullPage")
                return isAtSingleRowHeight
            }

            // Raising the peek to one row means a collapse from full page settles at the compact
            // size, not the header.
            private fun setGoingFullHeightAttributes() {
                Timber.d("drawer: setGoingFullPageAttributes()")
                expander.visibility = View.VISIBLE
                bottomSheetBehavior.setPeekHeight(singleRowPeekHeight, true)
                isFullPage = true
            }

            // Drops back to compact mode and the header peek; setBottomDrawerAttributes(false)
            // resets the header without calling keyboardNowHidden.
            private fun setGoingPartialHeightAttributes() {
                Timber.d("drawer: setGoingPartialHeightAttributes()")
                setAtSingleRowHeight()
                bottomSheetBehavior.setPeekHeight(headerPeekHeight, true)
                setBottomDrawerAttributes(false)
            }
        })
    }

    /**
     * Consecutive repeats are dropped, so a state is sent again only after a different one was
     * sent; the item count is read at send time.
     */
    private fun trackBottomDrawerStateEvent(state: String) {
        if (state == lastState) return

        Timber.d("drawer: events: $state")
        lastState = state

        EventTrackingManager.publisherFlowDrawerEvent(
            "/drawer/publish/added-products",
            trackingPage,
            state,
            getAdapter().getItemCount()
        )
    }

    /**
     * Edit events are never deduplicated and are always reported with the state "open".
     */
    private fun trackBottomDrawerEditEvent(event: String) {
        EventTrackingManager.publisherFlowDrawerEvent(
            event,
            trackingPage,
            "open",
            getAdapter().getItemCount()
        )
    }

    /**
     * Also leaves edit mode, so any compact transition cancels a removal in progress;
     * range-changed notifications refresh every bound item for the new layout.
     */
    private fun setAtSingleRowHeight() {
        Timber.d("drawer: setAtSingleRowHeight()")
        getAdapter().setEditing(false)
        getAdapter().setSingleRowMode(true)
        getAdapter().update(null, true)
        getAdapter().notifyItemRangeChanged(0, getAdapter().getProducts().size)
        expander.visibility = View.GONE
        isFullPage = false
    }

    /**
     * The right header text becomes the Remove action and the left one Cancel; each replaces any
     * earlier click listener on that view.
     */
    private fun setEditMode() {
        setEditHeaders()
        getAdapter().setEditing(true)
        getAdapter().notifyItemRangeChanged(0, getAdapter().getProducts().size)
        rightText.setOnClickListener {
            // Item selected only if rightText isn't grayed out
            if (getAdapter().isSelected().anyTrue()) {
                // List with int values of all indices that have been deleted
                val indices = mutableListOf<Int>()
                // Counted before any removal, from the draft's unsaved and saved lists, to tell
                // afterwards whether everything was removed.
                val totalProducts = draftDataViewModel.draftData.unsavedProducts.size + draftDataViewModel.draftData.products.size
                // Iterates the SparseBooleanArray by storage position i; keyAt(i) gives the
                // product index. The list collects the product index, not i.
                for (i in 0 until getAdapter().isSelected().size()) {
                    // A key whose value was set back to false is skipped, so only products still
                    // selected are removed.
                    if (getAdapter().isSelected().valueAt(i)) {
                        // Get index of selected product
                        val index = getAdapter().isSelected().keyAt(i)
                        // Remove product from data set through the draft data view model
                        draftDataViewModel.addRemoveProduct(getAdapter().getProducts()[index], context)
                        // Add index of deleted product to list
                        indices.add(index)
                    }
                }

                // Sent once per Remove tap, not once per product.
                trackBottomDrawerEditEvent("/drawer/publish/added-products/edit/remove")

                // Lets the selector screen update its own state after the draft changed.
                selectorDelegate?.notifyDataSetChanged()

                // Handle case where we have now removed all items from the bottom sheet
                if (indices.size == totalProducts) {
                    setViewMode()
                } else {
                    // Notifying from the highest index down keeps the lower positions valid; for
                    // removed indices 1 and 4, item 4 is notified before item 1.
                    for (i in indices.sortedDescending()) {
                        try {
                            getAdapter().notifyItemRemoved(i)
                        }
                        catch(e: IndexOutOfBoundsException) {
                            // A failed removal notification is skipped
                        }

                        catch(e: IllegalStateException) {
                            // A failed removal notification is skipped
                        }
                    }

                    // Finish editing on the UI thread
                    doneRemoving()
                }
            }
        }

        // Cancel leaves edit mode without touching the selection or the draft.
        leftText.setOnClickListener {
            trackBottomDrawerEditEvent("/drawer/publish/added-products/edit/cancel")
            doneRemoving()
        }
    }

    /**
     * Launched on the main dispatcher, so the view updates run on the UI thread even if the caller
     * is not on it.
     */
    private fun doneRemoving() {
        // Leave edit mode and refresh the items
        CoroutineScope(Dispatchers.Main).launch {
            getAdapter().setEditing(false)
            getAdapter().notifyItemRangeChanged(0, getAdapter().getProducts().size)
            setFullPageHeaders()
        }
    }

    /**
     * Also replaces the right text's click listener with the one that enters edit mode, which
     * drops the Remove listener.
     */
    private fun setFullPageHeaders() {
        Timber.d("drawer: setFullPageHeaders()")
        leftText.text = ""
        centerText.text = context.getString(R.string.added_products)
        rightText.text = context.getString(R.string.edit)
        // Stronger text color marks Edit as active, unlike the weak color used for Remove until
        // something is selected.
        rightText.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_stronger))
        headerSeparator.visibility = View.VISIBLE

        rightText.setOnClickListener {
            trackBottomDrawerEditEvent("/drawer/publish/added-products/edit")
            setEditMode()
        }
    }

    /**
     * The text color stays weak until setRemoveTextColor sees a selection.
     */
    private fun setEditHeaders() {
        Timber.d("drawer: setEditHeaders()")
        leftText.text = context.getString(R.string.cancel)
        rightText.text = context.getString(R.string.remove)
        rightText.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_weak))
    }

    /**
     * Runs when every product was removed: the header returns to the count, keyboardNowHidden
     * re-applies the peek and hide rules, and the grid is rebuilt from the unsaved products only.
     */
    private fun setViewMode() {
        Timber.d("drawer: setViewMode()")
        getAdapter().setEditing(false)

        val unsavedProducts =
            draftDataViewModel.draftData.unsavedProducts

        setBottomDrawerAttributes(true)
        getAdapter().update(unsavedProducts, true)
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Clears the full-page header and Edit action, then shows the count; with true it also runs
     * keyboardNowHidden to reset mode and peek height.
     */
    private fun setBottomDrawerAttributes(callKeyboardDown: Boolean) {
        Timber.d("drawer: setBottomDrawerAttributes($callKeyboardDown)")
        centerText.text = ""
        rightText.text = ""
        // White text on the emptied right label, with its listener removed, leaves no visible or
        // tappable action.
        rightText.setTextColor(ContextCompat.getColor(context, R.color.runway_base_white))
        rightText.setOnClickListener(null)
        headerSeparator.visibility = View.GONE

        setQuantityHeading()

        if (callKeyboardDown) {
            keyboardNowHidden()
        }
    }

    private fun setQuantityHeading() {
        // Sums the draft's unsaved list and the view model's product list; with 0 the plural
        // resource still formats a count of 0.
        val products = draftDataViewModel.draftData.unsavedProducts.size + draftDataViewModel.products.size
        Timber.d("drawer: set attr: have products")
        leftText.text = context.resources.getQuantityString(
            R.plurals.added_products_count,
            products,
            products
        )
    }

    /**
     * Called by the activity's keyboard listener; a peek of 0 with a collapsed state shrinks the
     * sheet out of the way while typing.
     */
    override fun keyboardNowShowing() {
        Timber.d("drawer: keyboardNowShowing()")
        isKeyboardShowing = true
        expander.visibility = View.GONE

        bottomSheetBehavior.apply {
            isHideable = true
            peekHeight = 0
            state = BottomSheetBehavior.STATE_COLLAPSED

        }
    }

    /**
     * Always returns to compact mode first, then sets the peek and hide rules depending on whether
     * the adapter has products.
     */
    override fun keyboardNowHidden() {
        Timber.d("drawer: keyboardNowHidden()")
        isKeyboardShowing = false

        val isEmpty = getAdapter().getProducts().isEmpty()
        Timber.d("drawer: keyboardNowHidden, empty=$isEmpty")

        setAtSingleRowHeight()

        // With no products the sheet is hideable with a peek of 0; otherwise it rests at the
        // header height and cannot be hidden.
        bottomSheetBehavior.apply {
            isHideable = isEmpty
            setPeekHeight(if (!isEmpty) headerPeekHeight else 0, true)
            // The current state is read before it is assigned, so an expanded sheet with products
            // stays expanded and every other case collapses.
            state = if (!isEmpty && state == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Red marks Remove as usable only when at least one item is selected, matching the check in
     * its click listener.
     */
    override fun setRemoveTextColor() {
        if (getAdapter().isSelected().anyTrue()) {
            rightText.setTextColor(ContextCompat.getColor(context, R.color.runway_system_red_500))
        } else {
            rightText.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_weak))
        }
    }

    /**
     * Uses the system display metrics, not the context's, and rounds to a whole pixel; 52 dp at
     * densityDpi 320 is 52 * 2 = 104 px.
     */
    fun convertDpToPixel(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        val px = dp * (metrics.densityDpi / 160f)
        return px.roundToInt().toFloat()
    }

    /**
     * Checks values by storage position, so an entry stored as false does not count.
     */
    private fun SparseBooleanArray.anyTrue() = (0 until size()).any { valueAt(it) == true }

    companion object {
        /**
         * The value is in dp despite the name; convertDpToPixel turns it into pixels.
         */
        private const val HEADER_PEEK_HEIGHT_PIXELS = 52F
    }
}
