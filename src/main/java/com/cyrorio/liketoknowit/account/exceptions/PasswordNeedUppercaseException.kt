package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The new password lacks an upper-case letter (error code "invalid-password-need-uppercase"). */
class PasswordNeedUppercaseException : ApiException()
