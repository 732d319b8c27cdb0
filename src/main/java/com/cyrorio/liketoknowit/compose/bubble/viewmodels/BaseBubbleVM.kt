package com.cyrorio.liketoknowit.compose.bubble.viewmodels

import com.cyrorio.liketoknowit.compose.presentationservice.presentationserviceactions.PresentationServiceActions

import models.presentationservice.optiontypes.PresentationServiceOptionsBase

import org.koin.core.component.KoinComponent

/**
 * Base for bubble view models; subclasses override fromPresentationObject to fill their fields.
 */
open class BaseBubbleVM(
    open var testTag: String,
    open var testDescription: String,
    open var index: Int = 0,
    open var onClick: (() -> Unit)?
) : KoinComponent {

    // Uses the first action of the object as the click handler, if there is one
    fun assignSingleClick(
        bubbleObject: PresentationServiceOptionsBase,
    ) {
        if (bubbleObject.actions.isNotEmpty()) {
            // Later actions are ignored.
            val actionBase = bubbleObject.actions[0]
            onClick = PresentationServiceActions.returnOnClickFunction(actionBase)
        }
    }

    /**
     * No-op by default, so a subclass that does not override it keeps its constructor values.
     */
    open fun fromPresentationObject(passObject: PresentationServiceOptionsBase) {
    }
}
