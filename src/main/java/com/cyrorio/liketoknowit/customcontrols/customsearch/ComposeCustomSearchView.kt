/*
 * Setters may be called before or after the view is attached. Type and placeholder live in Compose
 * state, so changing them recomposes Content, while the two callbacks are plain fields that are
 * only read when an event fires.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView

/**
 * A search bar for XML layouts. Without a search type it shows the plain search bar; with
 * LINK_NINJA the outlined one. Typing reaches the setOnSearchChanged callback, other events the
 * setOnEvent one.
 */
class ComposeCustomSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AbstractComposeView(context, attrs, defStyle) {

    private val searchType = mutableStateOf<SearchViewType?>(null)
    private val placeholder = mutableStateOf("")
    /**
     * The composables get wrappers that look this field up on every call, so a callback set after
     * composition works without recomposing; until then the empty default drops typing.
     */
    private var onSearchChanged: (String) -> Unit = {}
    /**
     * Null until setOnEvent is called; events before that are ignored.
     */
    private var onEvent: ((SearchViewEventType) -> Unit)? = null

    fun setSearchType(type: SearchViewType) {
        searchType.value = type
    }

    fun setOnSearchChanged(onSearchChanged: (String) -> Unit) {
        this.onSearchChanged = onSearchChanged
    }

    fun setOnEvent(onEvent: (SearchViewEventType) -> Unit) {
        this.onEvent = onEvent
    }

    fun setPlaceholder(text: String) {
        placeholder.value = text
    }

    @Composable
    override fun Content() {
        // The when covers the enum and null with no else, so a new SearchViewType value will not
        // compile until it gets a branch here.
        when (searchType.value) {
            // Both bars receive the State itself rather than its text, so they can follow later
            // setPlaceholder calls.
            SearchViewType.LINK_NINJA -> CustomSearchOutlineComposable(
                onSearchChanged = { onSearchChanged(it) },
                onEvent = { onEvent?.invoke(it) },
                placeholder = placeholder,
            )
            null -> CustomSearchNoLogoComposable(
                onSearchChanged = { onSearchChanged(it) },
                onEvent = { onEvent?.invoke(it) },
                placeholder = placeholder,
            )
        }
    }
}
