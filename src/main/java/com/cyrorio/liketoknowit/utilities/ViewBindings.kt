/*
 * Data-binding adapters that let layouts bind attributes to adapter data, image URLs, local files,
 * visibility, height, background and spannable text. Each function is chosen by the attribute name
 * in its @BindingAdapter. Most adapters return early on null or empty input, so the view keeps its
 * current state.
 */
package com.cyrorio.liketoknowit.utilities

import android.graphics.BitmapFactory
import android.text.Spannable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

import java.io.File

/**
 * Null data leaves the adapter untouched; a non-Updatable adapter throws IllegalAccessException
 * naming the view's accessibility class name, since this@ refers to the RecyclerView, not to the
 * data.
 */
@BindingAdapter("adapterData")
fun RecyclerView.setAdapterData(data: List<Any>?) { data?.run {
    (adapter as? Updatable<Any?>)?.update(this) ?: throw IllegalAccessException("${this@setAdapterData.accessibilityClassName} must implement Updatable")
  }
}

/**
 * Same as adapterData, but any single object is passed whole to update.
 */
@BindingAdapter("adapterFlatData")
fun RecyclerView.setAdapterFlatData(data: Any?) { data?.run {
    (adapter as? Updatable<Any?>)?.update(this) ?: throw IllegalAccessException("${this@setAdapterFlatData.accessibilityClassName} must implement Updatable")
  }
}

@BindingAdapter("glideUrl")
fun RsGlideImageView.setGlideUrl(imageUrl: String?) {
    // Null or empty URLs skip loading, so the view keeps its previous image.
    if (!imageUrl.isNullOrEmpty()) {
        RsGlide.load(Glide.with(context), CustomGlideUrl(imageUrl!!, imageUrl), null)
            .transition(BitmapTransitionOptions.withCrossFade())
            .centerCrop()
            .placeholder(R.drawable.ltk_image_placeholder)
            .error(R.drawable.ltk_image_placeholder)
            .dontTransform()
            .into(this)
    }
}

@BindingAdapter("bubbleGlideUrl")
fun RsGlideImageView.setBuggleGlideUrl(imageUrl: String?) {
    if (!imageUrl.isNullOrEmpty()) {
        // Circle-cropped with no animation; the av drawable shows while loading and on error.
        RsGlide.load(Glide.with(context), CustomGlideUrl(imageUrl!!, imageUrl), null)
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.av)
                .error(R.drawable.av)
                .apply(RequestOptions.circleCropTransform()).into(this)
    }
}

@BindingAdapter("imageUrl")
fun ImageView.setImageUrl(image: File?) {
    image?.let {
        // The decode runs on the calling thread; an unreadable file gives a null bitmap and the
        // image stays unchanged.
        val bitmap = BitmapFactory.decodeFile(image.absolutePath)
        bitmap?.let {
            setImageBitmap(it)
        }
    }
}

@BindingAdapter("avatarUrl")
fun RsGlideImageView.setAvatarUrl(avatarUrl: String?) {
    // A null URL leaves the view as it is; otherwise the view's own load is used.
    avatarUrl?.let { this.load(context, it, it, false) }
}

@BindingAdapter("visibleOrGone")
fun View.setVisibility(shouldShow: Boolean) { visibility = if (shouldShow) View.VISIBLE else View.GONE }

@BindingAdapter("layoutHeight")
fun View.setLayoutHeight(height: Int) { layoutParams = layoutParams.apply { this.height = height } }

@BindingAdapter("backgroundThisColor")
fun View.backgroundColor(color: Int) { background = ContextCompat.getDrawable(context, color) }

@BindingAdapter("textToSpannable")
fun TextView.textToSpannable(spannable: Spannable) { text = spannable }
