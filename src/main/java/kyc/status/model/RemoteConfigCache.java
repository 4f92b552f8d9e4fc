/*
 * Reads the "Vision" remote-config string once at construction and parses it with Gson as a JSON
 * object of string keys and values. getInt then serves integer lookups from that map with a
 * caller-supplied default. A parse failure or an absent value leaves an empty map, so every lookup
 * falls back to its default.
 */
package kyc.status.model;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class RemoteConfigCache {

    public HashMap<String,String> values;

    public RemoteConfigCache(){
        try {
            String visionJson = FirebaseRemoteConfig.getInstance().getString("Vision");
            Type mapType = new com.google.gson.reflect.TypeToken<HashMap<String,String>>() {}.getType();
            values = new Gson().fromJson(visionJson,mapType);
            // Gson returns null for empty input, so this keeps values non-null.
            if(values ==null){
                values = new HashMap<String,String>();
            }
        }catch (Exception e){
            // Any exception, such as malformed JSON, also leaves an empty map rather than failing
            // construction.
            values = new HashMap<String,String>();
        }
    }

    public final int getInt(String key, int defaultValue){
        String value = null;

        if(values!=null){
            value = values.get(key);
        }

        // Only missing or empty values take the default. A stored "12" returns 12, while a
        // non-numeric value such as "abc" throws NumberFormatException to the caller.
        if(value!=null && !TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }else{
            return defaultValue;
        }
    }
}
