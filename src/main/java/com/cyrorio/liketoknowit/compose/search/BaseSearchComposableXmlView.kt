/*
 * Hosts the search bar composable inside a classic XML-inflated view. The constructor reads
 * search_type and search_source from the layout attributes, then builds a view model subclass
 * chosen by that type. Content then runs per-type setup on the model, gives it this view and the
 * current Compose context, and renders BaseSearchComposable with it. Setting searchSource later
 * writes through to the model.
 */
package com.cyrorio.liketoknowit.compose.search

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.search.viewmodels.FavoritesSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.InfluencerSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.ProductSearchVM

class BaseSearchComposableXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr), IXmlComposeView<ISearchPillVM> {
    /**
     * Strings matched against the search_type attribute; any other value, including null when the
     * attribute is absent, falls back to a plain ISearchPillVM.
     */
    companion object {
        const val PRODUCT_SEARCH_TYPE = "product"
        const val GLOBAL_SEARCH_TYPE = "global"
        const val FAVORITES_SEARCH_TYPE = "favorites"
        const val INFLUENCER_SEARCH_TYPE = "influencer"

    }
    override lateinit var xmlViewState: ISearchPillVM
    override val xmlViewSideEffect: () -> Unit = {}
    /**
     * Read in init before the view model is chosen; changing it afterwards only changes which
     * setup branch Content runs, not which model was built.
     */
    var searchType: String? = ""
    var searchSource: String = ""
        set(value) {
            field = value
            // The view model may not exist yet while the XML attributes are being read
            if (this::xmlViewState.isInitialized) {
                xmlViewState.source = value
            }
        }
    var placeholder: String? = ""

    init {
        // The attributes must be read first because the model choice below depends on them, e.g.
        // search_type="favorites" builds FavoritesSearchVM and Content later sets its favorites
        // hint.
        if (attrs != null) {
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.BaseSearchComposableXmlView, defStyleAttr, 0)
            searchType = attributes.getString(R.styleable.BaseSearchComposableXmlView_search_type)
            searchSource = attributes.getString(R.styleable.BaseSearchComposableXmlView_search_source) ?: ""
            // A TypedArray has to be returned with recycle once its values are copied out, and
            // must not be read after this.
            attributes.recycle()
        }
        this.isClickable = true
        // Only the global and fallback branches pass searchSource to the constructor; the other
        // three models are built without it.
        xmlViewState = when (searchType) {
            PRODUCT_SEARCH_TYPE -> ProductSearchVM()
            GLOBAL_SEARCH_TYPE -> ISearchPillVM(source = searchSource)
            INFLUENCER_SEARCH_TYPE -> InfluencerSearchVM()
            FAVORITES_SEARCH_TYPE -> FavoritesSearchVM()
            else -> ISearchPillVM(source = searchSource)
        }
    }

    @Composable
    override fun Content() {
        // Runs again on every recomposition, so these setup calls can repeat; a null or unknown
        // type matches no branch and gets no setup.
        when (searchType) {
            PRODUCT_SEARCH_TYPE -> xmlViewState.setupSearchDelay()
            GLOBAL_SEARCH_TYPE -> xmlViewState.setupSearchDelay()
            INFLUENCER_SEARCH_TYPE -> setupInfluencerSearchMatchPost()
            FAVORITES_SEARCH_TYPE -> setupFavoritesHint()
        }
        // Assigned before BaseSearchComposable runs, so it sees this view and the context of the
        // current composition.
        xmlViewState.view = this
        val searchVM = xmlViewState

        searchVM.context = LocalContext.current
        BaseSearchComposable(searchVM)

        // SideEffect calls xmlViewSideEffect after each successful composition; the default here
        // does nothing.
        SideEffect { xmlViewSideEffect() }
    }

    /**
     * The favorites and influencer types replace the search hint with a string resource read
     * through the view's context.
     */
    private fun setupFavoritesHint() {
        xmlViewState.searchHint.value = context.getString(R.string.search_your_favorites)
    }

    private fun setupInfluencerSearchMatchPost() {
        xmlViewState.searchHint.value = context.getString(R.string.search_posts)
    }
}
