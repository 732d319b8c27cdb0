package com.cyrorio.liketoknowit.api.error

/**
 * The mapped API errors have one base type, com.cyrorio.liketoknowit.api.ApiException, which the
 * account exceptions extend; this package names it too.
 */
typealias ApiException = com.cyrorio.liketoknowit.api.ApiException
