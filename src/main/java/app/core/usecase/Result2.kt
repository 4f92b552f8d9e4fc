package app.core.usecase

import android.text.TextUtils
import app.auth.ApiErrorResponse

sealed class Result2<out T> {

    data class Success<out T>(val data: T) : Result2<T>()

    /**
     * Extends Result2<Nothing>, so through covariance it stands in for any Result2<T>.
     */
    class Error : Result2<Nothing> {
        val exception: Exception
        val errorMessage: String
        /**
         * Mutable; null when built with the message-only constructor.
         */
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
            if (!TextUtils.isEmpty(apiError.firstCode)) {
                errorCode = apiError.firstCode
            }
            // TextUtils.isEmpty is true for null or empty, so either case uses defaultError.
            this.errorMessage =
                if (!TextUtils.isEmpty(apiError.firstMessage)) apiError.firstMessage else defaultError
        }

        /**
         * Here code is unused and the message is stored as given.
         */
        constructor(exception: Exception, code: String, error: String) {
            this.exception = exception
            this.apiError = null
            this.errorMessage = error
        }
    }

    companion object Factory {
        fun <T> success(data: T): Result2<T> {
            return Result2.Success(data)
        }

        fun errorWithApiError(
            exception: Exception,
            code: String,
            apiError: ApiErrorResponse,
            defaultError: String
        ): Result2<Nothing> {
            return Result2.Error(exception, code, apiError, defaultError)
        }

        fun errorWithMessage(
            exception: Exception,
            code: String,
            error: String
        ): Result2<Nothing> {
            return Result2.Error(exception, code, error)
        }
    }
}
