/*
 * Feeds the draft ltks held by the injected DraftDataViewModel into DraftLtkViewHolder rows and
 * tracks edit-mode selection by adapter position. Each bind builds an Item from the model's ltk at
 * that position, the model's shared media object list, the editing flag and the stored selection.
 * The Item also carries two callbacks: an edit tap stores the new flag and asks the header
 * delegate to recolor its remove text, and a view tap passes the draft to the fragment delegate
 * and then tells it to leave.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.ChangeHeaderDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet.delegates.DraftDataFragmentDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DraftsAdapter(private val context: Context, private val changeHeaderDelegate: ChangeHeaderDelegate, private val draftDataFragmentDelegate: DraftDataFragmentDelegate) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), KoinComponent {

    private val draftDataViewModel: DraftDataViewModel by inject()

    private var _lastDraftLtks: List<LtkDataLtk>? = null
    private var _lastDraftMediaObjects: List<MediaObject>? = null
    /**
     * Selection keyed by adapter position.
     */
    private val _isSelected = SparseBooleanArray()
    private var _isEditing = false

    var lastDraftLtks: List<LtkDataLtk>?
        get() = _lastDraftLtks
        set(lastDraftLtks) {
            _lastDraftLtks = lastDraftLtks
        }

    var lastDraftMediaObjects: List<MediaObject>?
        get() = _lastDraftMediaObjects
        set(lastDraftMediaObjects) {
            _lastDraftMediaObjects = lastDraftMediaObjects
        }

    val isSelected: SparseBooleanArray
        get() = _isSelected

    /**
     * Entering edit mode wipes earlier selections, e.g. positions 1 and 3 selected become none,
     * while leaving edit mode keeps them; rows see the new value only when rebound.
     */
    var isEditing: Boolean
        get() = _isEditing
        set(editing) {
            if (editing) {
                _isSelected.clear()
            }
            _isEditing = editing
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val inflater = LayoutInflater.from(context)
        return DraftLtkViewHolder(inflater, parent)
    }

    /**
     * The count comes from the view model's list, not from lastDraftLtks.
     */
    override fun getItemCount(): Int = draftDataViewModel.draftLtks.size

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        UIUtilities.setFullSpan(holder)
        // A position outside the model's list leaves the holder unbound.
        if (position < 0 || position >= draftDataViewModel.draftLtks.size) return
        val ltk = draftDataViewModel.draftLtks[position]
        val draftMediaObjects = draftDataViewModel.draftMediaObjects
        val item = DraftLtkViewHolder.Item(
                ltk,
                draftMediaObjects,
                _isEditing,
                _isSelected.get(position),
                runWhenClickedEdit = {
                    _isSelected.put(position, it)
                    changeHeaderDelegate.setRemoveTextColor()
                },
                runWhenClickedView = {
                    draftDataFragmentDelegate.select(ltk, draftMediaObjects)
                    draftDataFragmentDelegate.leave()
                })
        (holder as DraftLtkViewHolder).bind(item, context)
    }
}
