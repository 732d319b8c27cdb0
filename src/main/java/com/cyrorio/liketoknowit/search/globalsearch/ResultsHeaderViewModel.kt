/*
 * Sets the results header title and pill styles for one header Item, reading strings through that
 * Item's context.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.Theme
import org.koin.core.component.KoinComponent

class ResultsHeaderViewModel(
    private val item: ResultsHeaderViewHolder.Item
) : KoinComponent {

    fun setResultsPills(view: TextView, isSelected: Boolean) {
        Theme.setPill(null, isSelected, view, view)
    }

    fun setResultsHeaderText(view: TextView, isInfluencers: Boolean) {
        // Example: isInfluencers true shows matching_creators, and false shows matching_posts.
        val headerText = if (isInfluencers) item.context.getString(R.string.matching_creators)  else item.context.getString(R.string.matching_posts)
        view.text = headerText
    }
}
