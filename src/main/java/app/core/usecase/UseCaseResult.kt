/*
 * Models a use case outcome as either Success carrying data or Error carrying the exception, a
 * message and an optional parsed API error. Factory builds both kinds, and UseCase.execute returns
 * what it builds.
 */
package app.core.usecase

import android.text.TextUtils
import app.auth.ApiErrorResponse

sealed class UseCaseResult<out T> {

    data class Success<out T>(val data: T) : UseCaseResult<T>()

    /**
     * Extends UseCaseResult<Nothing>, so through covariance it stands in for any UseCaseResult<T>.
     */
    class Error : UseCaseResult<Nothing> {
        val exception: Exception
        val errorMessage: String
        var apiError: ApiErrorResponse?

        constructor(
            exception: Exception,
            code: String,
            apiError: ApiErrorResponse,
            defaultError: String
        ) {
            this.exception = exception
            this.apiError = apiError
            // the resolved error code is not stored
            var errorCode = code
            // TextUtils.isEmpty treats null as empty, so a null or empty firstCode leaves code
            // unchanged.
            if (!TextUtils.isEmpty(apiError.firstCode)) {
                errorCode = apiError.firstCode
            }
            // For example, if firstMessage is "" and defaultError is "Please try again.",
            // errorMessage becomes "Please try again."; any non-empty API message wins over the
            // exception text.
            this.errorMessage =
                if (!TextUtils.isEmpty(apiError.firstMessage)) apiError.firstMessage else defaultError
        }

        /**
         * The code argument is accepted but not used here, and apiError stays null, so callers can
         * tell message-only errors apart.
         */
        constructor(exception: Exception, code: String, error: String) {
            this.exception = exception
            this.apiError = null
            this.errorMessage = error
        }
    }

    companion object Factory {
        fun <T> success(data: T): UseCaseResult<T> {
            return UseCaseResult.Success(data)
        }

        fun errorWithApiError(
            exception: Exception,
            code: String,
            apiError: ApiErrorResponse,
            defaultError: String
        ): UseCaseResult<Nothing> {
            return UseCaseResult.Error(exception, code, apiError, defaultError)
        }

        fun errorWithMessage(
            exception: Exception,
            code: String,
            error: String
        ): UseCaseResult<Nothing> {
            return UseCaseResult.Error(exception, code, error)
        }
    }
}
