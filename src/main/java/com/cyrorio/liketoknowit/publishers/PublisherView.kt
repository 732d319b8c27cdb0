/*
 * A publisher row with a name, an avatar, an optional follow button and an optional reason line.
 * The layout is inflated in init, so bind can look up its children right away. bind shows the
 * follow button only when a delegate is given and it is not hidden. The reason text comes from the
 * publisher's recommendedProfile: a screenshot match, a like on a named network, or a featured
 * flag. Any tap on the row posts a PublisherSelectedEvent on MainBus.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.likes.LikeNetworkTypes
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.widgets.FollowButton
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import timber.log.Timber

class PublisherView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /** Set by the older view binding (PublisherView_ViewBinding). */
    @JvmField var mProfileImageView: RsGlideImageView? = null
    @JvmField var mProfileUsernameField: AppCompatTextView? = null
    @JvmField var mBlogNameField: TextView? = null
    @JvmField var mFollowButton: FollowButton? = null

    /**
     * Assigned in init through initialize, so it is set before any bind call.
     */
    private lateinit var view: View

    init {
        initialize(context)
    }

    private fun initialize(context: Context) {
        view = View.inflate(context, R.layout.publisher_view_layout, this)
    }

    fun bind(publisher: Publisher, followPublisherDelegate: FollowPublisherDelegate?, showReason: Boolean, hideFollowButton:Boolean) {

        val profile = publisher.profile
        view.findViewById<TextView>(R.id.username_field).text = profile.displayName
        view.findViewById<RsGlideImageView>(R.id.avatar_view).load(context, profile.avatarUrl, profile.id, false)

        // The button is hidden when there is no delegate to act on follows or when the caller asks
        // to hide it; otherwise it is initialized with this publisher and delegate.
        if (followPublisherDelegate == null || hideFollowButton) {
            view.findViewById<FollowButton>(R.id.follow_button).visibility = View.GONE
        } else {
            view.findViewById<FollowButton>(R.id.follow_button).visibility = View.VISIBLE
            view.findViewById<FollowButton>(R.id.follow_button).init(publisher, followPublisherDelegate)
        }

        Timber.d("reason: showReason=$showReason, likeType=${publisher.recommendedProfile?.likeType}, reason=${publisher.recommendedProfile?.reason}")
        val reasonView = view.findViewById<TextView>(R.id.blog_name_field)
        if (!showReason) {
            reasonView.visibility = GONE
        } else {
            reasonView.visibility = VISIBLE
            // A non-empty likeType takes precedence; reason "featured" is checked only when
            // likeType is null or empty.
            if (publisher.recommendedProfile?.likeType.isNullOrEmpty().not()) {
                publisher.recommendedProfile?.likeType?.let { likeType ->
                    if (likeType.equals("SCREENSHOT", true)) {
                        reasonView.text = reasonView.context.getString(R.string.matched_screenshot)
                    } else if (publisher.recommendedProfile?.reason == "liked") {
                        // A missing likeNetwork becomes an empty string before the name lookup.
                        val likeNetwork = publisher.recommendedProfile?.likeNetwork ?: ""
                        val networkName = LikeNetworkTypes.getNameForLikeNetwork(likeNetwork)
                        // An empty network name hides the reason line, "Instagram" shows the plain
                        // liked text, and any other name is put into the liked_in_X format.
                        if (networkName == "")
                            reasonView.visibility = GONE
                        else if (networkName == "Instagram")
                            reasonView.setText(R.string.liked)
                        else
                            reasonView.text = reasonView.context.getString(R.string.liked_in_X,networkName)
                    }
                }
            } else if (publisher.recommendedProfile?.reason == "featured") {
                reasonView.text = reasonView.context.getString(R.string.featured)
            }
        }
        // The row-wide listener is replaced on each bind, so the posted event always carries the
        // latest publisher.
        this.setOnClickListener {
            MainBus.sBus.post(PublisherSelectedEvent(publisher))
        }
    }
}
