/*
 * Obtains an upload policy from the exchange API and posts multipart file uploads.
 * requestUploadPolicy stores the returned bucket URL, form fields and object key on the instance,
 * so it must succeed before those fields are read. uploadForm sends a set of JSON fields plus one
 * file as a multipart POST and records the HTTP status, and readResponse collapses the reply
 * stream into one string. Failures are reported and turned into false or null rather than thrown.
 */
package app.auth;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance fields hold results: formData, bucketUrl and key come from requestUploadPolicy and
 * statusCode from uploadForm, while nothing here writes uploadPath.
 */
public class ExchangeDetails {

    public JSONObject formData;
    public String key;
    public String bucketUrl;
    public String uploadPath;
    public int statusCode;

    public final boolean requestUploadPolicy(String fileName, String fileType) {
        try {
            // fileName and fileType are inserted into the query string as given, without encoding.
            String urlParameters = "encryption=true&target=" + fileType + "&filename=" + fileName;
            AppSession session = AppSession.getInstance();
            String urlPolicy = "https://api.exchange.example/v3/s3-upload-policy/?" + urlParameters;
            // Sent with the token of the shared AppSession.
            String result = HttpClient.getText(urlPolicy, session.token);
            JSONObject jsonObject = new JSONObject(result);
            bucketUrl = jsonObject.getString("bucket_url");
            formData = jsonObject.getJSONObject("form_data");
            // Each getString throws JSONException when its field is missing, so all seven of these
            // must be present in form_data for a true result, even though only key is kept.
            String awsKey = formData.getString("AWSAccessKeyId");
            String actionStatus = formData.getString("success_action_status");
            String contentType = formData.getString("Content-Type");
            String signature = formData.getString("signature");
            String policy = formData.getString("policy");
            key = formData.getString("key");
            String acl = formData.getString("acl");
            return true;
        } catch (Exception e) {
            // Fields assigned before the throw keep their new values: a missing acl, for example,
            // leaves bucketUrl, formData and key updated while false is returned.
            WalletUtils.reportException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every field of fields becomes a plain-text part, then the file at the path fileName is added
     * as the part named file. The reply body is returned whatever the status, with statusCode set
     * for the caller to check.
     */
    public String uploadForm(String urlString, JSONObject fields, String fileName) {
        String body;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicHttpContext localcontext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(com.braletix.asia.coinslibrary.utils.ApiClient.backendUrl(urlString));

        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            List<NameValuePair> params = new LinkedList<>();
            // A field whose value getString cannot return is logged and left out, and the rest of
            // the form still goes out.
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    params.add(new BasicNameValuePair(key, fields.getString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int index = 0; index < params.size(); index++) {
                entity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(), ContentType.TEXT_PLAIN));
            }
            // The file part is appended last, after every text part.
            entity.addPart("file", new FileBody(new File(fileName)));
            httpPost.setEntity(entity);


            // Runs through Firebase Performance's wrapper around the Apache client, which records
            // the request's timing.
            HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost, localcontext);
            // Assigned only when a response arrives; on IOException, statusCode keeps whatever an
            // earlier call set.
            statusCode = response.getStatusLine().getStatusCode();
            InputStream inputStream = response.getEntity().getContent();
            // The body is read in full before returning, because the finally block shuts the
            // connection manager down right after.
            body = readResponse(inputStream);
            return body;

        } catch (IOException ignored) {
            WalletUtils.reportException(ignored);
            ignored.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so each call builds and discards its own
            // client.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }


    // reads the whole stream into one string and closes it
    public final String readResponse(InputStream responseInputStream) {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseInputStream));
        StringBuilder out = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // separators. If reading fails, null is returned.
                out.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Returning here still runs the finally block, so the stream is closed on failure too,
            // and callers get null instead of partial text.
            return null;
        } finally {
            try {
                reader.close();
                responseInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toString();
    }

}
