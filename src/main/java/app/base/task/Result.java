package app.base.task;

import app.auth.ApiErrorResponse;

/**
 * Outcome of a request as passed to ResultCallback. SuccessResult wraps the value; ErrorResult
 * holds a category code with either a parsed ApiErrorResponse or a plain message.
 */
public class Result {

    public static class SuccessResult<T> extends Result {

        public final T value;

        public SuccessResult(T value) {
            this.value = value;
        }

    }

    public static class ErrorResult extends Result {

        public String code;
        public String message;

        public ApiErrorResponse response;

        public ErrorResult(String code, ApiErrorResponse response) {
            this.code = code;
            this.response = response;
        }

        public ErrorResult(String code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * When a parsed response is present, its first error code and message take precedence, so
         * the category code stored at construction is not returned.
         */
        public String getCode() {
            return this.hasResponse() ? this.response.getFirstCode() : this.code;
        }

        public String getMessage() {
            return this.hasResponse() ? this.response.getFirstMessage() : this.message;
        }

        public boolean hasResponse() {
            return this.response != null;
        }
    }

}
