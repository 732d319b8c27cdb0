/*
 * Shows a non-cancelable sale popup whose content and button styling come from the modal attached
 * to a serialized sale object. newInstance packs the sale into the arguments and records the
 * fragment in the shared instance field, while onCreateView only inflates the layout.
 * onViewCreated reads the sale and dismisses at once when it has no modal. Otherwise it sets the
 * close icon, hero image, texts and a call-to-action button with a pressed state. The sale is
 * marked as shown by name only when the user closes the popup or follows the button, not when it
 * appears.
 */
package com.cyrorio.liketoknowit.patcher

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.AppUrlRouter
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.patcher.model.Sale
import models.SaleModal
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

class SaleDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getDialog()?.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)

        val rootView: View = inflater.inflate(R.layout.sales_modal, container, false)
        // Back presses and outside taps are ignored, so only the close view or the call-to-action
        // button ends the dialog.
        setCancelable(false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments: Bundle? = getArguments()
        if (arguments != null) {
            val sale: Sale = arguments.getSerializable(SALE_MODAL) as Sale
            // A sale without modal data cannot be drawn, so the dialog closes right away.
            if (sale.modal == null) {
                dismiss()
            } else {
                val saleModal = sale.modal ?: SaleModal()
                val buttonStyle = saleModal.buttonStyle
                val dismissButtonTone: String = saleModal.dismissButtonTone
                val closeView: ImageView = view.findViewById<ImageView>(R.id.close_view)
                // The tone picks a white or black close icon, or hides the icon for the third
                // constant. A tone matching none of the three leaves the layout's default icon and
                // visibility.
                when (dismissButtonTone) {
                    DISMISS_BUTTON_LIGHT -> {
                        closeView.setImageResource(R.drawable.ic_close_white_vector)
                        closeView.setVisibility(View.VISIBLE)
                    }
                    DISMISS_BUTTON_DARK -> {
                        closeView.setImageResource(R.drawable.ic_close_black_vector)
                        closeView.setVisibility(View.VISIBLE)
                    }
                    DISMISS_BUTTON_EMPTY -> {
                        closeView.setVisibility(View.GONE)
                    }
                }

                view.findViewById<View>(R.id.close_view)
                    .setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View) {
                            // Without a context the sale is not marked as shown, but the dialog
                            // still closes.
                            if (getContext() != null) {
                                AppConfig.setSaleModalWasShown(sale.name)
                            }
                            dismiss()
                        }
                    });

                val context: Context? = getContext()
                if (context != null) {
                    val heroImageUrl = saleModal.heroImageUrl
                    val heroImageName = saleModal.heroImageName
                    val imageView: RsGlideImageView = view.findViewById<RsGlideImageView>(R.id.image_view)
                    // The hero image name is passed as loadImage's cache key.
                    loadImage(heroImageUrl, heroImageName, imageView, context)
                }

                val titleView = view.findViewById<TextView>(R.id.sale_title)
                if (saleModal.title.length > 0) {
                    titleView.visibility = View.VISIBLE
                    titleView.text = saleModal.title
                } else {
                    titleView.visibility = View.GONE
                }

                val bodyView = view.findViewById<TextView>(R.id.sale_body)
                // Unlike the title, the body view is always shown, even when its text is empty.
                bodyView.text = saleModal.body

                // Color.parseColor throws IllegalArgumentException for text that is not a valid
                // color, which would end this setup with an exception.
                val originColor: Int = Color.parseColor(formatHex(buttonStyle.backgroundColor))
                val highlightedColor: Int =
                    Color.parseColor(formatHex(buttonStyle.highlighted.backgroundColor))

                val stateListDrawable: StateListDrawable = StateListDrawable()
                // StateListDrawable uses the first state set that matches, and the empty set
                // matches every state. The pressed entry must therefore be added first, or it
                // would never show.
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(highlightedColor))
                stateListDrawable.addState(intArrayOf(), ColorDrawable(originColor))

                val ctaButton = view.findViewById<AppCompatButton>(R.id.sale_cta_button)
                ctaButton.background = stateListDrawable
                ctaButton.setTextColor(Color.parseColor(formatHex(buttonStyle.fontColor)))
                // The number is read as scaled pixels, because the textSize setter uses TextView's
                // default unit.
                ctaButton.textSize = buttonStyle.fontSize.toFloat()
                ctaButton.setOnClickListener {
                    val context: Context? = getContext()
                    if (context != null) {
                        if (NoAuthBottomSheet.showIfNeeded(this)) {
                            // The sign-in sheet takes over; keep this dialog open
                            return@setOnClickListener
                        } else {
                            // The sale is marked as shown only once the sign-in check has let the
                            // tap through.
                            AppConfig.setSaleModalWasShown(sale.name)
                            // Links for which AppUrlRouter.hasScheme is true are posted on the
                            // main bus as a UrlRouter event. Anything else is opened with an
                            // ACTION_VIEW intent.
                            if (AppUrlRouter.hasScheme(saleModal.tapUrl)) {
                                MainBus.sBus.post(UrlRouter(saleModal.tapUrl))
                            } else {
                                val ctaIntent: Intent = Intent(
                                    Intent.ACTION_VIEW, Uri.parse(saleModal.tapUrl))
                                // Checking for a handling activity first avoids
                                // ActivityNotFoundException; when nothing can open the link, the
                                // tap just closes the dialog.
                                if (ctaIntent.resolveActivity(context.packageManager) != null) {
                                    context.startActivity(ctaIntent)
                                }
                            }
                        }
                    }

                    // This line is reached on every path except the early return for the sign-in
                    // sheet, including when the context is gone.
                    dismiss()
                }

            }
        }
    }

    private fun formatHex(hexString: String): String {
        // Strips every '#' and puts one in front, so both 'ff3366' and '#ff3366' become '#ff3366'.
        return "#" + hexString.replace("#", "")
    }

    private fun loadImage(
        imageUrl: String, cacheKey: String, imageView: RsGlideImageView,
        context: Context
    ) {
        if (imageUrl.isEmpty()) {
            Glide.with(context).load("").placeholder(R.drawable.ltk_image_placeholder).into(imageView)
        } else {

            val requestManager: RequestManager = Glide.with(context)

            // Uses the same load chain as the promotion dialog: cross-fade, center crop, a
            // placeholder while loading and NoProductImageDrawable on error.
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

        private const val DISMISS_BUTTON_LIGHT: String = "light"
        private const val DISMISS_BUTTON_DARK: String = "dark"
        private const val DISMISS_BUTTON_EMPTY: String = ""
        private const val SALE_MODAL: String = "SALE_MODAL"

        /**
         * Set by newInstance and cleared in onDestroy.
         */
        var instance: SaleDialogFragment? = null

        fun newInstance(sale: Sale): SaleDialogFragment {
            val bundle = Bundle()
            bundle.putSerializable(SALE_MODAL, sale)

            val f: SaleDialogFragment = SaleDialogFragment()
            instance = f
            f.arguments = bundle
            return f
        }
    }

}
