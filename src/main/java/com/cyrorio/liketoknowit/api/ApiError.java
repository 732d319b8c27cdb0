/*
 * Turns failed server responses into typed exceptions. Each constructor derives an ApiException
 * from its input: a raw error body, a bare error code or an exception passed in. A body is parsed
 * into a ResponseDelta, and its errorCode selects one of the account exception types in
 * getApiExceptionForErrorCode. An unrecognized code or an unparsable body gives a plain
 * ApiException instead. The static getApiException methods let callers map errors without building
 * an ApiError.
 */
package com.cyrorio.liketoknowit.api;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException;
import com.cyrorio.liketoknowit.account.exceptions.AuthIsAlreadyAssociatedException;
import com.cyrorio.liketoknowit.account.exceptions.EmailIsAlreadyExistsException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidEmailException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidPasswordException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordIsTooShortException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedLowercaseException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedSpecialCharOrNumException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedUppercaseException;
import com.cyrorio.liketoknowit.utilities.GsonUtilities;
import com.cyrorio.liketoknowit.utilities.PreconditionUtils;

import java.io.IOException;

import retrofit2.Response;

public class ApiError {
    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("code")
    public int code;

    /**
     * The typed error returned by getApiException(); constructors set it from their input.
     */
    private ApiException apiException;

    /**
     * With no message this reaches getApiException(null), which treats the empty text as no body
     * and yields a plain ApiException.
     */
    ApiError(final int code){
       this(code, null);
    }

    /**
     * Only errorCode is set on the delta, so just the errorCode branch can match:
     * "account-does-not-exist" gives AccountDoesNotExistException, while "invalid" with no data
     * gives a plain ApiException.
     */
    public ApiError(@NonNull String errorCode){
        ResponseDelta delta = new ResponseDelta();
        delta.errorCode = errorCode;
        apiException = getApiException(delta);
    }

    private ApiError(final int code, final String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
        apiException = getApiException(errorMessage);
    }

    /**
     * A null argument is replaced so that getApiException() on this object does not hand back
     * null.
     */
    public ApiError(ApiException exception){
        if(exception != null) {
            apiException = exception;
        } else {
            apiException = new ApiException();
        }
    }

    /**
     * The body text is kept in errorMessage because an OkHttp response body can be read only once,
     * and getErrorCode parses that stored text again later.
     */
    ApiError(final Response response) {
        code = response.code();
        try {
          errorMessage =  response.errorBody().string();
          apiException = getApiException(errorMessage);
        } catch (IOException ioException){
         ioException.printStackTrace();
        }
    }

    public ApiException getApiException(){
        return apiException;
    }

    /**
     * Catching NullPointerException from the check or the lookup means callers get a plain
     * ApiException rather than an exception.
     */
    @NonNull
    public static ApiException getApiException(ResponseDelta delta) {
            try {
                PreconditionUtils.checkNotNull(delta);
                ApiException exception = getApiExceptionForErrorCode(delta.errorCode, delta);
                return exception != null ? exception : new ApiException();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return new ApiException();
            }
    }

    /**
     * Unparsable JSON or a NullPointerException while parsing or checking yields an empty string
     * rather than an exception.
     */
    String getErrorCode(){
        try {
            ResponseDelta delta = GsonUtilities.networkGson().fromJson(errorMessage, ResponseDelta.class);
            PreconditionUtils.checkNotNull(delta);
            return delta.errorCode;
        } catch (NullPointerException | JsonSyntaxException e) {
                e.printStackTrace();
                return "";
        }
    }

    @NonNull
    public static ApiException getApiException(String errorMessage){
        if(TextUtils.isEmpty(errorMessage)) {
            return new ApiException();
        }
        try{
            ResponseDelta delta = GsonUtilities.networkGson().fromJson(errorMessage, ResponseDelta.class);
            PreconditionUtils.checkNotNull(delta);
            ApiException exception = getApiExceptionForErrorCode(delta.errorCode, delta);
            return exception != null ? exception : new ApiException();
        }catch (NullPointerException | JsonSyntaxException e){
            e.printStackTrace();
            return new ApiException();
        }
    }

    /**
     * Returns null when nothing matches, and both getApiException methods replace that null with a
     * plain ApiException. A non-empty errorCode is the only thing consulted; the error and
     * errorDescription fields are checked only when errorCode is empty.
     */
    private static ApiException getApiExceptionForErrorCode(String errorCode, ResponseDelta delta) {
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("account-does-not-exist")) {
                return new AccountDoesNotExistException();
            } else if (errorCode.equals("account-already-exists")) {
                return new EmailIsAlreadyExistsException();
            } else if (errorCode.equals("invalid-credentials")) {
                return new InvalidLoginCredentialsException();
            } else if (errorCode.equals("invalid-password")) {
                return new InvalidPasswordException();
            } else if (errorCode.equals("invalid")) {
                // The generic "invalid" code is refined by data.field: "password" or "email" picks
                // the matching exception, and any other field falls through to null.
                if (delta.data != null && delta.data.field.equals("password")) {
                    return new InvalidPasswordException();
                } else if (delta.data != null && delta.data.field.equals("email")) {
                    return new InvalidEmailException();
                }
            } else if (errorCode.equals("auth-already-associated")) {
                return new AuthIsAlreadyAssociatedException();
            } else if (errorCode.equals("invalid-password-too-short")) {
                return new PasswordIsTooShortException();
            } else if (errorCode.equals("invalid-password-need-lowercase")) {
                return new PasswordNeedLowercaseException();
            } else if (errorCode.equals("invalid-password-need-uppercase")) {
                return new PasswordNeedUppercaseException();
            } else if (errorCode.equals("invalid-password-need-special-char-or-num")) {
                return new PasswordNeedSpecialCharOrNumException();
            }
        } else if (!TextUtils.isEmpty(delta.error) && delta.error.equals("invalid_grant") && delta.errorDescription.equals("Invalid credentials given.")) {
            // Example: an empty errorCode, error "invalid_grant" and description "Invalid
            // credentials given." give this exception with that description as its message.
            return new InvalidLoginCredentialsException(delta.errorDescription);
        }
        return null;
    }
}
