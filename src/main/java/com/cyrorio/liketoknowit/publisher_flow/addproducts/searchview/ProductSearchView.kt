package com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * The search field of the product search screens; its [getQuery] is what the creator typed.
 */
class ProductSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr)
