/*
 * Turns a JSON error body into ApiError values with an optional field name. parse handles an
 * errors array, or an errors or error object. It sends arrays to parseErrors and object-shaped
 * errors to parseError, then lets meta.errorCodes supply a missing first code. of builds a
 * one-error response without any JSON.
 */
package app.auth;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorResponse implements Serializable {

    public String fieldName;

    public List<ApiError> errors;

    public int statusCode;

    /**
     * A null or empty array gives an empty list; object elements go through parseError, and any
     * other element becomes an error with an empty code and its text as message.
     */
    public static List<ApiError> parseErrors(JSONArray array) throws JSONException {
        List<ApiError> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                ApiError error;
                if (array.get(j) instanceof JSONObject) {
                    error = parseError(array.getJSONObject(j));
                } else {
                    String msg = array.getString(j);
                    error = new ApiError("", msg);
                }
                list.add(error);
            }

        }
        return list;
    }


    public static ApiErrorResponse parse(String text) throws JSONException {
        ApiErrorResponse apiError = new ApiErrorResponse();
        JSONObject json = new JSONObject(text);

        if (json.has("errors") && json.get("errors") instanceof JSONArray) {
            JSONArray array = json.getJSONArray("errors");
            if (array.length() > 0) {
                apiError.errors = parseErrors(array);
            } else {
                // An empty top-level errors array is rejected with the raw body as the exception
                // message, as is an empty inner object further down.
                throw new RuntimeException(text);
            }
        } else {
            final JSONObject innerJson;
            // getJSONObject throws a JSONException for a missing or non-object value, so a body
            // with neither key, or a scalar errors value, fails here.
            if (json.has("errors") && json.getJSONObject("errors") != null) {
                innerJson = json.getJSONObject("errors");
            } else {
                innerJson = json.getJSONObject("error");
            }
            Iterator i = innerJson.keys();
            boolean hasError = false;
            // Each key overwrites fieldName and replaces errors (a non-array value means the whole
            // object is one error, with no field name if it has several keys), so with several
            // keys the last one in keys() order decides.
            while (i.hasNext()) {
                hasError = true;
                String field = (String)i.next();
                apiError.fieldName = field;
                // Example: {"error":{"code":"x","message":"m"}} has no array values, so one error
                // is built from the whole object and, with two keys, fieldName ends up null.
                final JSONArray fieldErrors = innerJson.optJSONArray(field);
                if (fieldErrors != null) {
                    apiError.errors = parseErrors(fieldErrors);
                } else {
                    apiError.errors = new ArrayList<>();
                    apiError.errors.add(parseError(innerJson));
                    if (innerJson.length() > 1) {
                        apiError.fieldName = null;
                    }
                }
            }
            if (!hasError) {
                throw new RuntimeException(text);
            }
        }

        // Both branches above leave errors non-null; only the first errorCodes entry is used, and
        // optString gives "" if the array is empty.
        JSONObject meta = json.optJSONObject("meta");
        if (meta != null) {
            JSONArray array = meta.optJSONArray("errorCodes");
            if (array != null) {
                String code = array.optString(0);
                // errors is empty when a field maps to an empty array, e.g.
                // {"errors":{"email":[]}}; the code then becomes a new error with an empty
                // message.
                if (apiError.errors.isEmpty()) {
                    apiError.errors.add(new ApiError(code, ""));
                } else {
                    String apiCode = apiError.errors.get(0).code;
                    if (apiCode == null || TextUtils.isEmpty(apiCode)) {
                        apiError.errors.get(0).code = code;
                    }
                }
            }
        }

        return apiError;
    }

    /**
     * optString yields "" for a missing code or message. Every other key goes into extras, and
     * while code and message are both empty each such value is tried as the message, e.g.
     * {"detail":"Not found"} gives message "Not found".
     */
    public static ApiError parseError(JSONObject innerJson) throws JSONException  {
        ApiError error = new ApiError(innerJson.optString("code"), innerJson.optString("message"));

        JSONObject meta = innerJson.optJSONObject("meta");
        if(meta != null) {
            error.meta = meta.toString();
        }

        Iterator iterator = innerJson.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!(key.equals("code") || key.equals("message") || key.equals("meta"))){
                String value = innerJson.getString(key);
                error.extras.put(key, value);

                if (TextUtils.isEmpty(error.code) &&
                        TextUtils.isEmpty(error.message)) {

                    error.message = innerJson.getString(key);

                }
            }
        }

        return error;
    }

    /**
     * False when either name is null; otherwise an exact, case-sensitive match.
     */
    public boolean hasField(String field) {
        if (fieldName != null && field != null) {
            return fieldName.equals(field);
        }
        return false;
    }

    /**
     * Returns "" when errors is null or empty, otherwise the first error's code as stored.
     */
    public String getFirstCode() {
        if (errors != null && errors.size() > 0) {
            return errors.get(0).code;
        } else {
            return "";
        }
    }

    public static ApiErrorResponse of(String field, String code, String msg) {
        ApiErrorResponse error = new ApiErrorResponse();
        error.fieldName = field;
        error.errors = new ArrayList<>();
        error.errors.add(new ApiError(code,msg));
        return error;
    }

    /**
     * Returns "" for no errors or an empty first message; later errors are not consulted.
     */
    public String getFirstMessage() {
        if (errors != null && !errors.isEmpty()) {
            String message = errors.get(0).message;
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        }
        return "";
    }

}
