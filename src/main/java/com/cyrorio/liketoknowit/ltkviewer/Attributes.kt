package com.cyrorio.liketoknowit.ltkviewer

/** A "type: value" attribute of a creator's product review (for example the fit). */
typealias Attributes = models.createpost.request.Attributes
