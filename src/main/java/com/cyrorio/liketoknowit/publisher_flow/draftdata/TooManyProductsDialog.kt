/*
 * Constructing this class is the whole action. The init block builds a YesNoMaybeDialog with the
 * exception's message and a highlighted OK on the right whose action does nothing; a null message
 * shows as empty text.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata

import android.content.Context
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.exceptions.TooManyProductsException

/**
 * Tells the creator that the post cannot take another product.
 */
class TooManyProductsDialog(context: Context, exception: TooManyProductsException) {
    init {
        YesNoMaybeDialog(
            context = context,
            runOnRight = {},
            message = exception.message ?: "",
            rightButtonText = context.getString(R.string.ok),
            highlightButton = HighlightButton.RIGHT
        )
    }
}
