/*
 * Joins the XML view system to Compose. The view keeps a CreatorsScreenVM in xmlViewState,
 * composes CreatorShopsComposable with it, and runs xmlViewSideEffect after every applied
 * composition.
 */
package com.cyrorio.liketoknowit.compose.creatorshops.xmlviews

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.compose.creatorshops.CreatorShopsComposable
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM

/**
 * Hosts CreatorShopsComposable inside the creator shops layout; CreatorShopsFragment assigns
 * xmlViewState before the view is composed.
 */
class CreatorShopsXmlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle), IXmlComposeView<CreatorsScreenVM> {
    /**
     * A fresh view model is the default, so Content can compose before a real one is assigned.
     * This is a plain var rather than Compose state, so assigning it later does not trigger a
     * recompose by itself.
     */
    override var xmlViewState: CreatorsScreenVM = CreatorsScreenVM()
    /**
     * Empty here, so the SideEffect in Content does nothing for this view.
     */
    override val xmlViewSideEffect: () -> Unit = {
    }

    @Composable
    override fun Content() {
        CreatorShopsComposable(xmlViewState)
        // SideEffect runs after each composition has been applied.
        SideEffect {
            xmlViewSideEffect()
        }
    }
}
