/*
 * Runs a subclass's getResult inside the given coroutine context and turns the outcome into a
 * UseCaseResult. execute switches context, calls getResult, then checks for cancellation. It sorts
 * any Exception by type into an error code string and a message. HTTP failures go through
 * parseHttpError, which reads the error body, logs it to Crashlytics and builds an
 * ApiErrorResponse. Only exceptions that match no specific branch are passed to
 * WalletUtils.reportException.
 */
package app.core.usecase

import android.text.TextUtils
import app.auth.ApiErrorResponse
import app.logging.CrashlyticsLogger
import wallet.util.WalletUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * Runs getResult and returns failures as UseCaseResult.Error instead of throwing them.
 */
abstract class UseCase<T> {

    suspend fun execute(
        context: CoroutineContext
    ): UseCaseResult<T> {
        return withContext(context) {
            try {

                val res: T = getResult()

                // The CancellationException thrown here is caught by the catch below and reaches
                // the else branch, so it is reported and returned as an "unknown" error with
                // message "Usecase is cancelled.".
                if (!isActive) {
                    throw CancellationException("Usecase is cancelled.")
                }

                UseCaseResult.Factory.success(res)
            } catch (e: Exception) {
                // Uses e.message when present and otherwise the default; the socket and unknown
                // branches use this value, and so does the missing-body HTTP case.
                val errorMessage = e.message ?: defaultErrorMessage
                when (e) {
                    is HttpException -> {
                        val apiErrorResponse = parseHttpError(e, errorMessage)
                        // This is set after parsing, so statusCode holds the transport code even
                        // when the body carried its own.
                        apiErrorResponse.statusCode = e.code()
                        // If the parsed body has no message, UseCaseResult.Error falls back to
                        // defaultErrorMessage rather than e.message.
                        UseCaseResult.Factory.errorWithApiError(e, "http", apiErrorResponse, defaultErrorMessage)
                    }
                    is SocketTimeoutException -> {
                        // This branch must stay ahead of the IOException branch, because
                        // SocketTimeoutException is an IOException and would otherwise come back
                        // as "network".
                        UseCaseResult.Factory.errorWithMessage(e, "socket", errorMessage)
                    }
                    is IOException -> {
                        UseCaseResult.Factory.errorWithMessage(e, "network", "Not connected to internet")
                    }
                    else -> {
                        WalletUtils.reportException(e)
                        UseCaseResult.Factory.errorWithMessage(e, "unknown", errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Get result for task
     *
     * @return Task result
     */
    abstract suspend fun getResult(): T

    private fun parseHttpError(e: HttpException, errorMessage: String?): ApiErrorResponse {

        val response = e.response()
        val url = response?.raw()?.request()?.url()?.toString()

        try {
            val strResponse = response?.errorBody()
            if (null == response || null == strResponse) {
                return ApiErrorResponse.of("connection_error", "http", errorMessage)
            } else {
                val responseString = strResponse.string().replace("\n", "")

                // url may be null, and the logger then skips it, while response.code() is set as
                // an Int key.
                CrashlyticsLogger.log(responseString, "http", urlKey to url, codeKey to response.code())

                if (TextUtils.isEmpty(responseString)) {
                    return ApiErrorResponse.of(
                        "connection_error",
                        "http",
                        errorMessage
                    )
                } else {
                    return ApiErrorResponse.parse(responseString)
                }
            }
        } catch (exception: JSONException) {
            // A JSONException ends here with the default message rather than e.message.
            return ApiErrorResponse.of("parse_exception", "http", defaultErrorMessage)
        }
    }

    companion object {
        private const val defaultErrorMessage = "Please try again."
        private val urlKey = "url"
        private val codeKey = "code"
    }
}
