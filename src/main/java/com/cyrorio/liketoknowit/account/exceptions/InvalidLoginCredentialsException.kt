/*
 * Signals that sign-in credentials did not match; it can be thrown with or without a message.
 */
package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** E-mail and password do not match (error code "invalid-credentials" or grant "invalid_grant"). */
class InvalidLoginCredentialsException : ApiException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
