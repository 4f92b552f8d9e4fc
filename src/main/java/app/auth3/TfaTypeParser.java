/*
 * Reads the tfa_types claim from the second dot-separated section of a JWT and returns its entries
 * as a set, so duplicates collapse. A missing claim, or a payload that is not a JSON object, gives
 * an empty set.
 */
package app.auth3;

import app.auth.Base64Decoder;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TfaTypeParser {

  public Set<String> parseTfaTypes(String jwt) {
    Set<String> tfaTypes = new HashSet<String>();
    String[] split = jwt.split("\\.");
    // A token with fewer than three dot-separated sections makes one of these indexes throw
    // ArrayIndexOutOfBoundsException, which nothing here catches.
    String header = new String(Base64Decoder.decode(split[0]));
    String body = new String(Base64Decoder.decode(split[1]));
    byte[] signature = Base64Decoder.decode(split[2]);

    try {
      JSONObject json = new JSONObject(body);
      JSONArray tfaTypeArr = json.optJSONArray("tfa_types");
      int length = tfaTypeArr == null ? 0 : tfaTypeArr.length();
      for (int i = 0; i < length; i++) {
        tfaTypes.add(tfaTypeArr.getString(i));
      }
    } catch (JSONException e) {
      // After a JSONException the method still returns whatever types were added before it,
      // possibly none.
      e.printStackTrace();
    }

    return tfaTypes;
  }
}
