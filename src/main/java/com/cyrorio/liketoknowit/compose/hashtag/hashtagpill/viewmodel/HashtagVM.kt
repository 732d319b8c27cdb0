/*
 * A hashtag pill view model. fromPresentationObject copies a hashtag module's key, url, type and
 * test fields into it, and takes the module's first action as the click.
 */
package com.cyrorio.liketoknowit.compose.hashtag.hashtagpill.viewmodel

import com.cyrorio.liketoknowit.compose.hashtag.viewmodels.BaseHashtagVM
import models.presentationservice.optiontypes.PresentationServiceOptionsBase
import models.presentationservice.optiontypes.PresentationServiceOptionsHashtag

/**
 * A hashtag pill: [title] shown, [link] opened, [key] the hashtag it stands for and [type] its
 * kind; fromPresentationObject fills them from a presentation service hashtag module.
 */
data class HashtagVM(
    var title: String,
    var link: String,
    var key: String = "",
    var type: Long = 0,
    override var onClick: (() -> Unit)?,
) : BaseHashtagVM(onClick = onClick) {

    override fun fromPresentationObject(passObject: PresentationServiceOptionsBase) {
        // Any other options type returns here and leaves every field as it was.
        val options = passObject as? PresentationServiceOptionsHashtag ?: return
        key = options.key
        // The title is set from the key; the options supply no separate title here.
        title = options.key
        link = options.url
        type = options.type.toLong()
        testTag = options.testTag
        testDescription = options.testDescription
        assignSingleClick(options)
    }
}
