package com.cyrorio.liketoknowit.publisher_flow.draftdata.exceptions

import android.content.Context
import com.cyrorio.liketoknowit.R

/**
 * Thrown when a product is added to a post that already holds [limit] products.
 */
class TooManyProductsException(context: Context, val limit: Long) :
    Exception(context.getString(R.string.pub_too_many_products, limit))
