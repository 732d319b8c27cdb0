/*
 * Bottom sheet for choosing between most relevant and most recent sort, marking the choice with
 * bold text and a green radio drawable. The option clicks only change isRelevant and restyle the
 * two views. Show results reports the choice to SortFilterDelegate and logs an analytics event,
 * and both buttons then close through the overridden onDismiss, which hides the keyboard and runs
 * a callback stored by newInstance. It also implements BottomSheetDelegate, several of whose
 * members are null or empty here.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.SortByBottomSheetBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.koin.core.component.KoinComponent

/**
 * isRelevant holds the sort picked on screen. The delegate hears of it only when Show results is
 * tapped; Cancel drops the change. Both are held only in constructor fields, so a sheet the system
 * recreates closes itself.
 */
class SortByInfluencerShopBottomSheet(private val sortFilterDelegate: SortFilterDelegate? = null, private var isRelevant: Boolean = true) :
    BottomSheetDialogFragment(),
    BottomSheetDelegate,
    KoinComponent{

    private lateinit var binding: SortByBottomSheetBinding

    /** The sheet's own dismiss closes it. */
    override fun dismiss() = super<BottomSheetDialogFragment>.dismiss()

    /**
     * A new LifeCycle wrapping this fragment is built on every read, so callers never share an
     * instance.
     */
    override val lifeCycleDelegate: LifeCycleDelegate
        get() = LifeCycle(this, null)
    override var followPublisherDelegate: FollowPublisherDelegate? = null
    /**
     * viewLifecycleOwner throws outside the view's lifetime, so this scope can only be read
     * between onCreateView and onDestroyView.
     */
    override val scope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope
    /**
     * The lambda reads binding only when called, so it fails if invoked before onCreateView has
     * set binding.
     */
    override val parent: () -> ViewGroup
        get() = { binding.root }
    override val loader: RecyclerViewLoader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet restored from saved state has lost its delegate and the sort it was opened
        // with, so Show results would apply nothing; it is closed rather than shown.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SortByBottomSheetBinding.inflate(inflater, container, false)

        // The delegate receives the sort before the sheet closes. The event records source
        // publisher with type relevant or recent.
        binding.showResults.setOnClickListener {
            sortFilterDelegate?.sortByShowResultsEvent(isRelevant)
            val json = JSONObject()
            json.put("source", "publisher")
            json.put("type", if(isRelevant) "relevant" else "recent")
            Eventing.logEvent("/page/publisher/sorting/show-result", json)
            // Calling onDismiss directly runs the override below, which passes the dialog to the
            // fragment's own handling before the keyboard and callback steps.
            onDismiss(requireDialog())
        }

        binding.cancel.setOnClickListener {
            onDismiss(requireDialog())
        }

        // Option clicks change only the local choice. The unselected view is reset before the
        // selected one is marked.
        binding.mostRelevant.setOnClickListener {
            isRelevant = true
            setSortBy(binding.mostRecent, false)
            setSortBy(binding.mostRelevant, true)
        }

        binding.mostRecent.setOnClickListener {
            isRelevant = false
            setSortBy(binding.mostRelevant, false)
            setSortBy(binding.mostRecent, true)
        }

        // The initial radio state comes from the constructor value, which is the one the caller
        // passed to newInstance.
        if (isRelevant) {
            setSortBy(binding.mostRecent, false)
            setSortBy(binding.mostRelevant, true)
        }else {
            setSortBy(binding.mostRelevant, false)
            setSortBy(binding.mostRecent, true)
        }

        return binding.root
    }

    /**
     * Checked shows a bold font with the green radio at the end edge, and unchecked shows a
     * regular font with the white unselected radio. Relative drawables put the icon on the right
     * in left-to-right layouts and on the left in right-to-left.
     */
    private fun setSortBy(view: TextView, checked: Boolean) {
        if (checked) {
            view.typeface = ResourcesCompat.getFont(
                view.context,
                R.font.sofia_pro_bold
            )
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_radio_button_green,
                0
            )
        } else {
            view.typeface = ResourcesCompat.getFont(
                view.context,
                R.font.sofia_pro_regular )
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_radio_button_white_unselected,
                0
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        UIUtilities.hideSoftInputForView(requireContext())
        onDismiss.invoke()
    }

    override fun requestDataRefresh() {}
    override fun unWishForProduct(wish: Wish) {}

    companion object {
        /**
         * The callback lives in the companion, so all sheets share it and each newInstance call
         * replaces the one set before.
         */
        private var onDismiss: () -> Unit = {}
        const val IS_RELEVANT = "IS_RELEVANT"
        internal fun newInstance(sortFilterDelegate: SortFilterDelegate?, isRelevant: Boolean, onDismiss: () -> Unit): SortByInfluencerShopBottomSheet {
            Companion.onDismiss = onDismiss
            return SortByInfluencerShopBottomSheet(sortFilterDelegate, isRelevant)
        }
    }
}
