package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.TopPics

/** Bus event: the user turned the picks-for-you e-mails off. */
class TopPicsDisabled(val topPics: TopPics)
