/*
 * Serializable record of one API error: code, message, optional meta text, and extra fields in a
 * map that starts empty.
 */
package app.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApiError implements Serializable {

    public String code;

    public String message;

    public String meta;

    public Map<String,String> extras;

    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
        this.extras = new HashMap<>();
    }
}
