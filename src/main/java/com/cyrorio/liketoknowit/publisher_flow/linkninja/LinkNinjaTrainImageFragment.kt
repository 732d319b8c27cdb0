/*
 * Bottom sheet that lists the page images found by LinkNinjaDelegate.pageImages in a three-column
 * grid and lets the creator pick one. The image list and the picked position are fragment state
 * that the inner adapter reads on every bind. A tap moves the pick and enables Save, which passes
 * the picked Data to the shared LinkNinjaViewModel. However the sheet is closed, onDismiss calls
 * handleBack on the product sheet delegate so that sheet takes over again.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaTrainImageBinding
import com.cyrorio.liketoknowit.databinding.PubListItemLinkNinjaTrainImageBinding
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaProductViewBottomSheetDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data
import com.cyrorio.liketoknowit.utilities.ToastFactory

import org.koin.android.ext.android.inject

/**
 * Training the product's image: the larger images of the retailer's page, of which the creator
 * picks the product's; Save keeps it and its selector for the retailer's rule.
 */
class LinkNinjaTrainImageFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            linkNinjaDelegate: LinkNinjaDelegate,
            lnProductBottomSheetDelegate: LinkNinjaProductViewBottomSheetDelegate
        ) = LinkNinjaTrainImageFragment().apply {
            this.linkNinjaDelegate = linkNinjaDelegate
            this.lnProductBottomSheetDelegate = lnProductBottomSheetDelegate
        }
    }

    var lnProductBottomSheetDelegate: LinkNinjaProductViewBottomSheetDelegate? = null
    private var linkNinjaDelegate: LinkNinjaDelegate? = null
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    private val toastFactory: ToastFactory by inject()
    private lateinit var binding: PubFragmentLinkNinjaTrainImageBinding
    /**
     * Filled only by the pageImages callback; the adapter reads it directly, so every change to it
     * must be followed by a notify call.
     */
    private val images = mutableListOf<Data>()
    /**
     * Index into images; it stays NO_POSITION until the creator taps a tile.
     */
    private var selected = RecyclerView.NO_POSITION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentLinkNinjaTrainImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = ImagesAdapter()
        binding.saveButton.isEnabled = false
        binding.saveButton.setOnClickListener {
            // With nothing picked, getOrNull(-1) is null, so Save just closes the sheet without
            // updating the image.
            images.getOrNull(selected)?.let { linkNinjaViewModel.updateImage(it) }
            dismiss()
        }
        binding.backButton.setOnClickListener { dismiss() }

        // The result may come after the sheet was removed; the isAdded check drops it then, before
        // the binding is touched.
        linkNinjaDelegate?.pageImages { found ->
            if (!isAdded) return@pageImages
            images.clear()
            images.addAll(found)
            // The image shown now comes first, already picked.
            val current = linkNinjaViewModel.productDataForReferences.imageUrl
            // Moves the matching image to the front: with the current image at index 2 of [a, b,
            // c], the list becomes [c, a, b]. An index of 0 needs no move, and -1 (not found)
            // leaves the list as it is.
            images.indexOfFirst { it.value == current }.takeIf { it > 0 }?.let { images.add(0, images.removeAt(it)) }
            if (images.isEmpty()) toastFactory.showMessage(getString(R.string.pub_link_ninja_no_images))
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs alike for Save, Back and any other dismissal.
        lnProductBottomSheetDelegate?.handleBack()
        super.onDismiss(dialog)
    }

    private inner class ImagesAdapter : RecyclerView.Adapter<ImagesAdapter.ImageHolder>() {
        inner class ImageHolder(val item: PubListItemLinkNinjaTrainImageBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ImageHolder(PubListItemLinkNinjaTrainImageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = images.size

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            val isSelected = position == selected
            Glide.with(holder.item.productImage).load(images[position].value).centerCrop().into(holder.item.productImage)
            holder.item.selectedAlpha.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.item.selectedCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.item.root.setOnClickListener {
                val previous = selected
                // Read from the holder at click time rather than from the bound position, since a
                // view holder is reused for other rows.
                selected = holder.bindingAdapterPosition
                // Both rows are rebound, so the old one loses its overlay and check and the new
                // one gains them.
                notifyItemChanged(previous)
                notifyItemChanged(selected)
                binding.saveButton.isEnabled = selected != RecyclerView.NO_POSITION
            }
        }
    }
}
