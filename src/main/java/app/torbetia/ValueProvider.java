/*
 * Supplies one String value; the call can fail with an error response, an IO exception or a JSON
 * exception.
 */
package app.torbetia;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.IOException;

import org.json.JSONException;

public interface ValueProvider {
    String provide() throws ErrorResponseException, IOException, JSONException;
}
