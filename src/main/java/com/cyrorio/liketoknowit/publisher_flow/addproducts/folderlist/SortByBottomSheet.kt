/*
 * Lets the user choose one of three folder sort orders (name ascending, name descending, newest
 * first) and marks the chosen row with a check icon. When the view is created, the sheet reads the
 * order stored for its presentation mode from PublisherFlowConfig, normalizes it and hands it to
 * the data request delegate. Tapping a row changes only the in-memory choice and the icons. Apply
 * stores the choice, clears the delegate's search, refetches and closes the sheet, and every
 * dismissal is reported to the dismissed delegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubBottomSheetFoldersSortByLayoutBinding
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

/**
 * Publisher Folders Sort By Bottom Sheet.
 *
 * This is the bottom sheet for choosing the sort order of the folders.
 *
 */
class SortByBottomSheet(private val mPresentationMode: AddProductsFoldersFragment.PresentationMode = AddProductsFoldersFragment.PresentationMode.POSTING_LTK,
                        private val mDataRequestDelegate: IDataRequest<*, *>? = null,
                        private val mDialogDismissedDelegate: DialogDismissedDelegate? = null) :
        BottomSheetDialogFragment(), LoadingDelegate {

    companion object {

        const val TRACKING_NAME = "publisher-product-search"

        /**
         * The arguments bundle is empty. The presentation mode and delegates are held only in
         * constructor fields, so a sheet the system recreates has none and closes itself.
         */
        fun newInstance(presentationMode: AddProductsFoldersFragment.PresentationMode, dataRequestDelegate: IDataRequest<*, *>,
                        dialogDismissedDelegate: DialogDismissedDelegate): SortByBottomSheet {
            val args = Bundle()
            val fragment = SortByBottomSheet(presentationMode, dataRequestDelegate, dialogDismissedDelegate)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: PubBottomSheetFoldersSortByLayoutBinding
    /**
     * The current choice, replaced by the stored value in setSortByViews before the user sees it;
     * row taps change only this field until Apply.
     */
    private var mSortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreates has no delegate to sort for, so it is closed rather than
        // shown.
        if (mDataRequestDelegate == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = PubBottomSheetFoldersSortByLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSortByListeners()
        setSortByViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancel and Apply both end in dismiss(), so the dismissed delegate hears about either
        // outcome.
        mDialogDismissedDelegate?.dialogDismissed(this)
    }

    private fun setSortByListeners() {
        binding.sortByCancel.setOnClickListener {
            dismiss()
        }

        binding.sortByApply.setOnClickListener {
            // saveSortBy runs first so the delegate's sortBy already holds the new order when
            // clearSearch and fetch run.
            saveSortBy()
            mDataRequestDelegate?.clearSearch()
            mDataRequestDelegate?.fetch(null, null, null, true)
            dismiss()
        }

        binding.sortByAZLayout.setOnClickListener {
            // Row taps only select a row; nothing is stored or fetched until Apply, so Cancel
            // leaves the stored order as it was.
            mSortBy = FetchPublisherSortBy.NAME
            setSortBy()
        }

        binding.sortByZALayout.setOnClickListener {
            mSortBy = FetchPublisherSortBy.NAME_DESCENDING
            setSortBy()
        }

        binding.sortByDateLayout.setOnClickListener {
            mSortBy = FetchPublisherSortBy.DATE_DESCENDING
            setSortBy()
        }
    }

    private fun setSortByViews() {
        // Null when no order has been stored for this presentation mode.
        val sortByInitial = readSortBy()

        // Fall back to NAME when nothing is stored or the stored value is unknown
        mSortBy = try {
            FetchPublisherSortBy.valueOf(sortByInitial ?: FetchPublisherSortBy.NAME.name)
        } catch (e: IllegalArgumentException) {
            FetchPublisherSortBy.NAME
        }
        // Writes the normalized value back so that storage holds a valid name. For example, a
        // stored "FOO" becomes NAME, which differs from "FOO", so NAME is saved; a null value is
        // also replaced and saved.
        if (sortByInitial != mSortBy.name) {
            saveSortBy()
        }
        // Passing false leaves Apply in its default colour, so only a user tap highlights it.
        setSortBy(false)
        // Keeps the delegate in line with the stored order even when no save was needed.
        mDataRequestDelegate?.sortBy = mSortBy
    }

    private fun saveSortBy() {
        mDataRequestDelegate?.sortBy = mSortBy
        // The order is stored per presentation mode, so each mode keeps its own choice.
        PublisherFlowConfig.setFoldersSortBy(mSortBy.name, mPresentationMode)
    }

    private fun readSortBy() = PublisherFlowConfig.getFoldersSortBy(mPresentationMode)

    private fun setSortBy(highlightApply: Boolean = true) {
        // All three rows are cleared before one is checked, so exactly one row shows the checked
        // icon.
        setSortBy(binding.sortByAZLayout, false)
        setSortBy(binding.sortByZALayout, false)
        setSortBy(binding.sortByDateLayout, false)

        when (mSortBy) {
            FetchPublisherSortBy.NAME -> setSortBy(binding.sortByAZLayout, true)
            FetchPublisherSortBy.NAME_DESCENDING -> setSortBy(binding.sortByZALayout, true)
            FetchPublisherSortBy.DATE_DESCENDING -> setSortBy(binding.sortByDateLayout, true)
            else -> setSortBy(binding.sortByDateLayout, true)
        }

        // Colouring Apply as a link marks a pending change; nothing resets the colour while the
        // sheet is open.
        if (highlightApply) {
            // context is null once the fragment is detached, and then the colour change is
            // skipped.
            context?.let {
                binding.sortByApply.setTextColor(ContextCompat.getColor(it, R.color.runway_text_link_default))
            }
        }
    }

    private fun setSortBy(view: TextView, checked: Boolean) {
        // Only the end position gets a drawable, and the zeros leave the other three positions
        // empty.
        if (checked) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_black_and_white_vector, 0)
        } else {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pub_ic_unchecked_circle_dark_and_inverse_24dp, 0)
        }
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        // Translates the LoadingDelegate refresh callback into the spinner show and hide calls.
        if (isRefreshing) {
            showLoadingSpinner()
        } else {
            hideLoadingSpinner()
        }
    }

    override fun showLoadingSpinner() {}

    override fun hideLoadingSpinner() {}
}
