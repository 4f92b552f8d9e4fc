// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves: called members only. Its values come from the stand-in server's Remote Config (backend.HelpDesk),
// fetched as the SDK fetches them from firebaseremoteconfig.googleapis.com, through the coins.backend
// setting that the app uses. They are fetched once per server and kept, as the SDK keeps its activated
// values; a key the config doesn't hold (or no config at all) answers Firebase's defaults, false and "".
package com.google.firebase.remoteconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final String HOST = "firebaseremoteconfig.googleapis.com";
    /** What Firebase reads as true (FirebaseRemoteConfigValue.asBoolean). */
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private Map<String, String> values = new HashMap<>();
    private String fetchedFrom;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(activated().getOrDefault(key, "")).matches();
    }

    public String getString(String key) {
        return activated().getOrDefault(key, "");
    }

    /** The values of the server that coins.backend names, fetched on first use. */
    private synchronized Map<String, String> activated() {
        String backend = System.getProperty("coins.backend");
        if (backend != null && !backend.isEmpty() && !backend.equals(fetchedFrom)) {
            values = fetch(backend.replaceAll("/+$", "") + "/" + HOST + "/v1/projects/default/namespaces/firebase:fetch");
            fetchedFrom = backend;
        }
        return values;
    }

    private static Map<String, String> fetch(String url) {
        Map<String, String> entries = new HashMap<>();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write("{\"appInstanceId\":\"\",\"sdkVersion\":\"stand-in\"}".getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                return entries;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JsonObject json = JsonParser.parseString(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("entries")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entries").entrySet()) {
                    entries.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            // no config reached: the defaults stand, as they do for the SDK before its first fetch
        }
        return entries;
    }
}
