package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The new password lacks a digit or special character (error code "invalid-password-need-special-char-or-num"). */
class PasswordNeedSpecialCharOrNumException : ApiException()
