package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The new password is too short (error code "invalid-password-too-short"). */
class PasswordIsTooShortException : ApiException()
