package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The social account is linked to another user already (error code "auth-already-associated"). */
class AuthIsAlreadyAssociatedException : ApiException()
