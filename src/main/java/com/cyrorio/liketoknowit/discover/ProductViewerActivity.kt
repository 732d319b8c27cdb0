/*
 * Shows a single product image full screen. onCreate inflates the view binding, reads the product
 * string from the launching intent and passes it to loadImage. loadImage builds a URL sized to the
 * screen width and has Glide draw it into the binding's image view. The binding must be assigned
 * before loadImage runs, which is why onCreate calls setDataBinding first.
 */
package com.cyrorio.liketoknowit.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.databinding.ImageViewerActivityBinding
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl

class ProductViewerActivity : BaseActivity() {

        companion object {
            const val ARG_PRODUCT = "PRODUCT"
        }

        override val trackingName: String?
            get() {
        return null
    }

        /**
         * Assigned only in setDataBinding; reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var binding: ImageViewerActivityBinding

        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setDataBinding().getRoot())

        if (intent != null) {
            // A missing extra becomes an empty string, so loadImage always receives a non-null
            // value.
            loadImage(intent.getStringExtra(ARG_PRODUCT) ?: "")
        }

        // Replaces the default window transition with a fade in and fade out.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

        private fun setDataBinding(): ImageViewerActivityBinding {
        binding = ImageViewerActivityBinding.inflate(LayoutInflater.from(this))
        return binding
    }

        private fun loadImage(product: String?) {
        val productImageUrl = NetworkImageHelper.getProductImageUrl(product ?: "", UIUtilities.getScreenWidth(this))
        // Fall back to the placeholder image when no Glide URL can be built
        RsGlideUrl.getGlideUrl(productImageUrl, productImageUrl)?.let {
            // Cross-fades the bitmap in and rounds its corners with a 24 px radius.
            // NoProductImageDrawable is shown if the request fails.
            RsGlide.load(Glide.with(this), it, null)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .error(NoProductImageDrawable(this))
                    .transform(RoundedCorners(24))
                    .into(binding.imageView)
        }
            ?: Glide.with(this).load("")
                    .placeholder(R.drawable.ic_no_product_image)
                    .into(binding.imageView)
    }

        /**
         * The View parameter lets this serve as a layout click handler; the view itself is
         * ignored.
         */
        fun dismiss(view: View) {
        finish()
    }


    }
