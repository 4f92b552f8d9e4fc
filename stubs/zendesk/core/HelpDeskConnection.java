// Part of the stand-in for the Zendesk Support SDK (zendesk.core / zendesk.support, not served by Maven
// Central): the SDK's connection to the help desk. The help desk is the stand-in server's (backend.HelpDesk),
// reached as https://helpcenter.example through the coins.backend setting that the app uses, as the app's
// own requests are. It signs in with the JWT identity that the app set on Zendesk.INSTANCE, runs each
// call off the main thread and answers the callback on the main thread, as the SDK does.
package zendesk.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HelpDeskConnection {
    public static final String HOST = "helpcenter.example";

    /** The SDK's JSON naming: snake_case keys onto the models' camelCase fields, ISO-8601 dates. */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "zendesk");
        t.setDaemon(true);
        return t;
    });

    private static JwtIdentity signedInAs;
    private static String accessToken;

    /** What to do with a successful answer's JSON, off the main thread; its result goes to onSuccess. */
    public interface Reader<T> {
        T read(JsonObject json);
    }

    private HelpDeskConnection() {
    }

    /** Sends a JSON body (or none) to path and hands reader's result to callback on the main thread. */
    public static <T> void call(final String method, final String path, final Object body, final Reader<T> reader, final ZendeskCallback<T> callback) {
        final byte[] bytes = body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        send(method, path, bytes, "application/json", reader, callback);
    }

    /** Sends raw bytes of contentType to path, as an upload. */
    public static <T> void send(final String method, final String path, final byte[] body, final String contentType,
                                final Reader<T> reader, final ZendeskCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject json = exchange(method, path, body, contentType, token());
                    final T result = reader.read(json);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(new ErrorResponseAdapter(String.valueOf(e.getMessage())));
                            }
                        }
                    });
                }
            }
        });
    }

    /** The access token for the current identity: the JWT exchanged once per identity that the app sets. */
    private static synchronized String token() throws IOException {
        JwtIdentity identity = Zendesk.INSTANCE.getIdentity();
        if (identity == null) {
            throw new IOException("No identity set: the app signs the user in to the help desk first");
        }
        if (identity != signedInAs) {
            JsonObject request = new JsonObject();
            request.addProperty("user_identifier", identity.getJwtUserIdentifier());
            JsonObject answer = exchange("POST", "access/sdk/jwt", GSON.toJson(request).getBytes(StandardCharsets.UTF_8), "application/json", null);
            accessToken = answer.getAsJsonObject("authentication").get("access_token").getAsString();
            signedInAs = identity;
        }
        return accessToken;
    }

    private static JsonObject exchange(String method, String path, byte[] body, String contentType, String token) throws IOException {
        String backend = System.getProperty("coins.backend");
        String base = backend == null || backend.isEmpty() ? "https://" + HOST : backend.replaceAll("/+$", "") + "/" + HOST;
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept", "application/json");
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String text = in == null ? "" : read(in);
        if (status >= 400) {
            throw new IOException(reason(text, status));
        }
        JsonElement json = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The message of an error answer ({"errors":[{"message":...}]}), or its HTTP status. */
    private static String reason(String text, int status) {
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            return json.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString();
        } catch (RuntimeException e) {
            return "The help desk answered HTTP " + status;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
