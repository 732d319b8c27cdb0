/*
 * Data-binding adapters for the search results screen. resultsSelectedPill switches a TextView
 * between a black pill with white text and a light gray pill with black text. resultsHeaderText
 * chooses the influencers or posts heading.
 */
package com.cyrorio.liketoknowit.search.globalsearch.bindings

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter

import com.cyrorio.liketoknowit.R

@BindingAdapter("resultsSelectedPill")
fun setResultsPills(view: TextView, isSelected: Boolean) {
    // Both branches set the background and the text color, so a reused view never keeps the other
    // state's styling.
    if (isSelected) {
        view.setBackgroundResource(R.drawable.pub_pill_black_filled_text_view)
        view.setTextColor(ContextCompat.getColor(view.context, R.color.white))
    } else {
        view.setBackgroundResource(R.drawable.pub_pill_light_gray_filled_text_view)
        view.setTextColor(ContextCompat.getColor(view.context, R.color.black))
    }
}

@BindingAdapter("resultsHeaderText")
fun setResultsHeaderText(view: TextView, isInfluencers: Boolean) {
    if (isInfluencers) {
        view.text = view.context.getString(R.string.matching_influencers)
    } else {
        view.text = view.context.getString(R.string.matching_posts)
    }
}
