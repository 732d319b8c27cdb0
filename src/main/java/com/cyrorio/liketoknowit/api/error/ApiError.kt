package com.cyrorio.liketoknowit.api.error

import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException
import com.cyrorio.liketoknowit.account.exceptions.AuthIsAlreadyAssociatedException
import com.cyrorio.liketoknowit.account.exceptions.EmailIsAlreadyExistsException
import com.cyrorio.liketoknowit.account.exceptions.InvalidEmailException
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException
import com.cyrorio.liketoknowit.account.exceptions.InvalidPasswordException
import com.cyrorio.liketoknowit.account.exceptions.PasswordIsTooShortException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedLowercaseException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedSpecialCharOrNumException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedUppercaseException
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response

/**
 * Why an API call failed: the HTTP code, the raw error body and the typed ApiException that the
 * server's error code maps to (the mapping of the older com.cyrorio.liketoknowit.api.ApiError).
 */
class ApiError(
    val message: String? = null,
    val data: ResponseDelta.Data? = null
) {
    /** HTTP status code of the failed response; 0 when the error did not come from a response. */
    var code: Int = 0

    /** Raw error body of the failed response. */
    var errorMessage: String? = null

    var apiException: ApiException? = if (message != null) ApiException(message) else null

    /** The server's error_code, read from the error body; empty when there is none. */
    val errorCode: String
        get() = parseDelta(errorMessage)?.errorCode ?: ""

    constructor(exception: ApiException?) : this(exception?.message) {
        apiException = exception ?: ApiException()
    }

    constructor(response: Response<*>) : this(response.message()) {
        code = response.code()
        errorMessage = try {
            response.errorBody()?.string()
        } catch (e: java.io.IOException) {
            null
        }
        apiException = getApiException(errorMessage) ?: ApiHttpException(response)
    }

    /** Kind of error as the JSON names it. */
    enum class Type(private val json: String) {
        None("none");

        fun jsonName(): String = json

        companion object {
            @JvmStatic
            fun fromJsonName(name: String?): Type = entries.firstOrNull { it.json == name } ?: None
        }
    }

    companion object {
        private fun parseDelta(body: String?): ResponseDelta? {
            if (body.isNullOrBlank()) return null
            return try {
                Gson().fromJson(body, ResponseDelta::class.java)
            } catch (e: JsonParseException) {
                null
            } catch (e: IllegalStateException) {
                null
            }
        }

        /** The typed exception for an error body, or null when its code is not a known one. */
        @JvmStatic
        fun getApiException(errorBody: String?): ApiException? =
            parseDelta(errorBody)?.let { getApiException(it) }

        @JvmStatic
        fun getApiException(delta: ResponseDelta): ApiException? {
            val errorCode = delta.errorCode
            if (!errorCode.isNullOrEmpty()) {
                return when (errorCode) {
                    "account-does-not-exist" -> AccountDoesNotExistException()
                    "account-already-exists" -> EmailIsAlreadyExistsException()
                    "invalid-credentials" -> InvalidLoginCredentialsException()
                    "invalid-password" -> InvalidPasswordException()
                    "invalid" -> when (delta.data?.field) {
                        "password" -> InvalidPasswordException()
                        "email" -> InvalidEmailException()
                        else -> null
                    }
                    "auth-already-associated" -> AuthIsAlreadyAssociatedException()
                    "invalid-password-too-short" -> PasswordIsTooShortException()
                    "invalid-password-need-lowercase" -> PasswordNeedLowercaseException()
                    "invalid-password-need-uppercase" -> PasswordNeedUppercaseException()
                    "invalid-password-need-special-char-or-num" -> PasswordNeedSpecialCharOrNumException()
                    else -> null
                }
            }
            if (delta.error == "invalid_grant" && delta.errorDescription == "Invalid credentials given.") {
                return InvalidLoginCredentialsException(delta.errorDescription)
            }
            return null
        }
    }
}
