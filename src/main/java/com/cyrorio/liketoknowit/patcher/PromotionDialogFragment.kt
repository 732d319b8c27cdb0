/*
 * Shows a non-cancelable promotion popup built from a serialized promotion object passed in the
 * fragment arguments. newInstance packs the object and records the fragment in the shared instance
 * field. onCreateView unpacks the object, marks the promotion as shown, finds its image through
 * the patcher's item list and fills or hides the title and body. onResume then sizes the window to
 * a share of the screen width, and onDestroy clears the instance field.
 */
package com.cyrorio.liketoknowit.patcher

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

class PromotionDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Title removal must be requested before the window's content is set, which is why it runs
        // first here.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val view: View = inflater.inflate(R.layout.promotions_modal, container, false)

        // With cancel turned off, back presses and outside taps do nothing, so the close view is
        // the only way out of this dialog.
        isCancelable = false

        val arguments = arguments
        if (arguments != null) {
            // A missing or differently typed entry makes this cast throw.
            val promotionObject = arguments.getSerializable(PROMOTION_OBJECT) as PromotionObject

            // The promotion is marked as shown as soon as the view is built, not when the user
            // closes it.
            AppConfig.setPromotionModalWasShown(promotionObject.uuid)

            val closeView = view.findViewById(R.id.close_view) as ImageView
            closeView.setOnClickListener { dismiss() }

            val context: Context? = this.context
            if (context != null) {
                // Find image url using patch item name
                var imageUrl: String? = null
                // This is a linear search in which the first patch item whose name equals the
                // promotion's asset value wins. With no match, no image request is made and the
                // layout's own image stays.
                for (patchItem in Patcher.allPatchItems) {
                    if (patchItem.name == promotionObject.assetUrl) {
                        imageUrl = "https://static.storefront.example/ios/production/consumer/patch/v3/content/" + patchItem.url
                        break
                    }
                }

                if (imageUrl != null) {
                    val cacheKey: String = promotionObject.uuid
                    val imageView: RsGlideImageView = view.findViewById<RsGlideImageView>(R.id.promotion_image_view)
                    loadImage(imageUrl, cacheKey, imageView, context)
                }
            }

            val titleView = view.findViewById<TextView>(R.id.promotion_title)
            // An empty title or body is set to GONE so it takes no space; otherwise it is made
            // visible with its text.
            if (promotionObject.title.length > 0) {
                titleView.visibility = View.VISIBLE
                titleView.text = promotionObject.title
            } else {
                titleView.visibility = View.GONE
            }

            val bodyView = view.findViewById<TextView>(R.id.promotion_body)
            if (promotionObject.body.length > 0) {
                bodyView.visibility = View.VISIBLE
                bodyView.text = promotionObject.body
            } else {
                bodyView.visibility = View.GONE
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        val params = dialog?.window?.attributes
        val screenWidthPercent = .8f
        // This runs on each resume, so the width follows the current display; a 1080 px wide
        // screen, for example, gives an 864 px dialog. Only the width is changed.
        params?.width = (getScreenWidth() * screenWidthPercent).toInt()
        dialog?.window?.attributes = params
    }

    private fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        // The cast requires the fragment to be attached to an Activity host.
        val activity = context as Activity
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    private fun loadImage(imageUrl: String, cacheKey: String, imageView: RsGlideImageView, context: Context) {
        if (imageUrl.isEmpty()) {
            Glide.with(context).load("").placeholder(R.drawable.ltk_image_placeholder).into(imageView)
        } else {

            val requestManager: RequestManager = Glide.with(context)

            // Cross-fades the loaded bitmap, crops it to the center, shows the placeholder while
            // loading and shows a NoProductImageDrawable on failure.
            RsGlide.load(requestManager, CustomGlideUrl(imageUrl, cacheKey), null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .centerCrop()
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(NoProductImageDrawable(context))
                .dontTransform()
                .into(imageView)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference that newInstance set.
        instance = null
    }

    companion object {

        const val PROMOTION_DIALOG_FRAGMENT = "PROMOTION_DIALOG_FRAGMENT"
        private const val PROMOTION_OBJECT = "PROMOTION_OBJECT"

        var instance: PromotionDialogFragment? = null

        fun newInstance(promotionObject: PromotionObject): PromotionDialogFragment {
            val bundle = Bundle()
            // The promotion must be Serializable to go into the Bundle, and fragment arguments are
            // restored when the fragment is recreated.
            bundle.putSerializable(PROMOTION_OBJECT, promotionObject)

            val f: PromotionDialogFragment = PromotionDialogFragment()
            instance = f
            f.arguments = bundle
            return f
        }
    }

}
