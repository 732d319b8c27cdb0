/*
 * Shows one product image, given as a URL string, in a large-image RecyclerView row. The Creator
 * builds the row through the secondary constructor, which inflates the row's view binding. bind
 * and update both send a non-null URL to loadImage. loadImage loads the URL into the image view,
 * or for an empty URL loads a circle-cropped placeholder drawable through Glide. setDelegates
 * stores a lifecycle delegate and the coroutine scope of its owner; both are lateinit, so they
 * must be set before anything reads them.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.ProductCardLargeImageViewHolderBinding
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class ProductVariantsLargeImageViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<String>(viewBinding.root) {
    class Creator : ViewHolderCreator<String> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): ProductVariantsLargeImageViewHolder {
            return ProductVariantsLargeImageViewHolder(inflater, parent)
        }
    }

    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    private lateinit var lifeCycleScope: LifecycleCoroutineScope
    /**
     * The cast holds because the primary constructor is private and the only other constructor
     * passes a ProductCardLargeImageViewHolderBinding.
     */
    fun getBinding(): ProductCardLargeImageViewHolderBinding {
        return viewBinding as ProductCardLargeImageViewHolderBinding
    }

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(ProductCardLargeImageViewHolderBinding.inflate(inflater, parent, false))

    override fun bind(item: String?, context: Context) {
        // A null item skips loading, so a recycled row keeps whatever image it showed before.
        item?.let {
            loadImage(it)
        }
    }

    /**
     * Same path as bind, without a Context, for refreshing a row that is already bound.
     */
    fun update(product: String?) {
        product?.let {
            loadImage(it)
        }
    }

    fun setDelegates(lifeCycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifeCycleDelegate
        // Uses the delegate's view owner when it has one, otherwise its lifecycle owner, so the
        // scope ends with that owner.
        lifeCycleScope = lifeCycleDelegate.getViewOrLifeCycleOwner().lifecycleScope
    }

    private fun loadImage(imageUrl: String?) {
        // An empty string takes the placeholder branch, just as null does.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            getBinding().productImage.load(imageUrl, imageUrl)
        } else {
            val glide = Glide.with(context)
            RsGlide.load(glide, R.drawable.ic_no_product_image)
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(getBinding().productImage)
        }
    }
}
