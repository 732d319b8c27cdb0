/*
 * A compact publisher row that inflates its layout once, at construction. bind fills in the name
 * and avatar, shows or hides the bottom padding, and wires three tap targets. Each tap posts a
 * PublisherSelectedEvent on MainBus and then runs the caller's callback for that target.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

class AlternatePublisherView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the publisher from the latest bind; it is null until the first bind.
     */
    var publisher: Publisher? = null
    /**
     * Because this view is passed as the root, the inflated children are attached here and the
     * returned view is this layout itself.
     */
    private val view: View = View.inflate(context, R.layout.publisher_view_alternate_layout, this)

    fun bind(publisher: Publisher, noSpaceOnBottom: Boolean = false, onAvatarClicked: () -> Unit = {}, onUserNameClicked: () -> Unit = {}, onItemClicked: () -> Unit = {}) {
        this.publisher = publisher
        val profile = publisher.profile

        view.findViewById<TextView>(R.id.username_field).text = profile.displayName
        view.findViewById<RsGlideImageView>(R.id.avatar_view).load(context, profile.avatarUrl, profile.id, false)
        view.findViewById<View>(R.id.padding).visibility = if (noSpaceOnBottom) View.GONE else View.VISIBLE

        // Setting a listener replaces the earlier one, so binding again does not stack handlers.
        view.findViewById<TextView>(R.id.username_field).setOnClickListener {
            MainBus.sBus.post(PublisherSelectedEvent(publisher))
            onUserNameClicked()
        }

        view.findViewById<RsGlideImageView>(R.id.avatar_view).setOnClickListener {
            MainBus.sBus.post(PublisherSelectedEvent(publisher))
            onAvatarClicked()
        }

        // A tap on the name or avatar is handled by that child's own listener, so only taps
        // elsewhere in the row reach this one.
        setOnClickListener {
            MainBus.sBus.post(PublisherSelectedEvent(publisher))
            onItemClicked()
        }
    }
}
