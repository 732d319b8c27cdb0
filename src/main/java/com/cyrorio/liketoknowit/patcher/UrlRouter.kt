package com.cyrorio.liketoknowit.patcher

/** The sale and promotion dialogs open their links through the app's URL router event. */
typealias UrlRouter = com.cyrorio.liketoknowit.promotion.UrlRouter
