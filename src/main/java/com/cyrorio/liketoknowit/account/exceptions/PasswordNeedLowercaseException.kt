package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The new password lacks a lower-case letter (error code "invalid-password-need-lowercase"). */
class PasswordNeedLowercaseException : ApiException()
