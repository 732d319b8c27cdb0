/*
 * Shows one recommended publisher as a row with an avatar, display name, optional follow button
 * and optional reason line, and makes the row clickable. The layout holds two avatar/name pairs,
 * one per style, and bind shows one pair and hides the other depending on the item's isNewStyle
 * flag. The reason line is filled only in the old style, from the recommended profile's like type,
 * reason and like network. A click calls the caller's callback and then posts a
 * PublisherSelectedEvent on MainBus.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.likes.LikeNetworkTypes
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.widgets.FollowButton
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

import timber.log.Timber

class RecommendedPublisherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var view: View

    init {
        initialize(context)
    }

    private fun initialize(context: Context) {
        // Because this view is passed as the root, the layout is attached as its children and the
        // returned view is the root, so later lookups search this view's own children.
        view = inflate(context, R.layout.recommended_publisher_view_layout, this)
    }

    fun bind(item: RecommendedPublisherViewHolder.Item, delegate: FollowPublisherDelegate?, showReason: Boolean, fromSearch: Boolean, onPublisherClick: (publisher: Publisher) -> Unit, onPublisherFollow: () -> String?) {
        // When the publisher has no profile, none of the child views are touched and only the
        // click listener below is set.
        item.publisher.profile?.let { profile ->
            if (item.isNewStyle) {
                // INVISIBLE, not GONE, so the hidden old-style views still take up their space in
                // the layout.
                view.findViewById<RsGlideImageView>(R.id.avatar_view).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.username_field).visibility = View.INVISIBLE
                view.findViewById<RsGlideImageView>(R.id.new_style_avatar_view).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.new_style_username_field).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.new_style_username_field).text = profile.displayName
                view.findViewById<RsGlideImageView>(R.id.new_style_avatar_view).load(context, profile.avatarUrl, profile.id, false)
            } else {
                view.findViewById<RsGlideImageView>(R.id.avatar_view).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.username_field).visibility = View.VISIBLE
                view.findViewById<RsGlideImageView>(R.id.new_style_avatar_view).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.new_style_username_field).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.username_field).text = profile.displayName
                view.findViewById<RsGlideImageView>(R.id.avatar_view).load(context, profile.avatarUrl, profile.id, false)
            }
            // Without a delegate the follow button is GONE and takes no space; with one, it is set
            // up for this publisher and calls onPublisherFollow when followed.
            if (delegate != null) {
                view.findViewById<FollowButton>(R.id.follow_button).visibility = View.VISIBLE
                view.findViewById<FollowButton>(R.id.follow_button).init(item.publisher, delegate, onFollow = onPublisherFollow)
            } else {
                view.findViewById<FollowButton>(R.id.follow_button).visibility = View.GONE
            }
            // Debug log of the inputs that decide the reason line.
            Timber.d("reason: showReason=$showReason, likeType=${item.publisher.recommendedProfile?.likeType}, reason=${item.publisher.recommendedProfile?.reason}")
            // The reason line is only shown in the old style; in the new style it is hidden.
            if (!item.isNewStyle) {
                val tv = view.findViewById<TextView>(R.id.blog_name_field)
                // With showReason false the line is hidden whatever the recommended profile holds.
                if (!showReason) {
                    tv.visibility = View.GONE
                } else {
                    tv.visibility = View.VISIBLE
                    // No text is set when the like type is empty or null, or when the like type is
                    // not a screenshot and the reason is not "liked", so the line is hidden in
                    // those cases.
                    if (item.publisher.recommendedProfile != null &&
                        item.publisher.recommendedProfile!!.likeType != null &&
                        item.publisher.recommendedProfile?.likeType!!.isNotEmpty()) {
                        val likeType = item.publisher.recommendedProfile!!.likeType!!
                        // Case-insensitive match, so "screenshot" and "Screenshot" both take this
                        // branch before the reason is checked.
                        if (likeType.equals("SCREENSHOT", true)) {
                            tv.text = tv.context.getString(R.string.matched_screenshot)
                        } else if (item.publisher.recommendedProfile!!.reason == "liked") {
                            val network = item.publisher.recommendedProfile!!.likeNetwork
                            // A null network is looked up as an empty string; when the lookup
                            // yields an empty name, the line is hidden.
                            val name = LikeNetworkTypes.getNameForLikeNetwork(network ?: "")
                            if (name == "") {
                                tv.visibility = View.GONE
                            } else if (name == "Instagram") {
                                tv.setText(R.string.liked)
                            } else {
                                tv.text = tv.context.getString(R.string.liked_in_X, name)
                            }
                        } else {
                            tv.visibility = View.GONE
                        }
                    } else {
                        tv.visibility = View.GONE
                    }
                }
            } else {
                // In the new style the reason line is always GONE, whatever showReason says.
                view.findViewById<TextView>(R.id.blog_name_field).visibility = View.GONE
            }
        }
        // The whole row is clickable and selects the publisher.
        setOnClickListener {
            onPublisherClick(item.publisher)
            // Source is "search" only when fromSearch is true, otherwise an empty string.
            MainBus.sBus.post(PublisherSelectedEvent(item.publisher, source = if (fromSearch) "search" else ""))
        }
    }
}
