/*
 * The shared base of hashtag view models: it holds the test tag, the test description and the
 * click handler. Subclasses fill these from a presentation service object and call
 * assignSingleClick to set the click.
 */
package com.cyrorio.liketoknowit.compose.hashtag.viewmodels

import com.cyrorio.liketoknowit.compose.presentationservice.presentationserviceactions.PresentationServiceActions
import models.presentationservice.optiontypes.PresentationServiceOptionsBase
import org.koin.core.component.KoinComponent

/**
 * Base for hashtag view models; subclasses override fromPresentationObject to fill their fields.
 */
open class BaseHashtagVM(
    open var testTag: String = "",
    open var testDescription: String = "",
    open var onClick: (() -> Unit)?
) : KoinComponent {

    /** Uses the first action of the object as the click handler, if there is one. */
    fun assignSingleClick(hashtagObject: PresentationServiceOptionsBase) {
        // With no actions, onClick keeps what it held before, including a value given to the
        // constructor. When there are several actions, only the first is used.
        if (hashtagObject.actions.isNotEmpty()) {
            val actionBase = hashtagObject.actions[0]
            onClick = PresentationServiceActions.returnOnClickFunction(actionBase)
        }
    }

    /** No-op by default, so a subclass that does not override it keeps its constructor values. */
    open fun fromPresentationObject(passObject: PresentationServiceOptionsBase) {
    }
}
