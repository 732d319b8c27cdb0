/*
 * Implemented by rows that render a creator; they get the creator and a Context to resolve
 * resources.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * A row that shows a creator and is bound to one.
 */
interface BindPublisherViewDelegate {
    fun bindPublisherView(publisher: Publisher, context: Context)
}
