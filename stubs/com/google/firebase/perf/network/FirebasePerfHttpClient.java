// Stand-in for Firebase Performance Monitoring's com.google.firebase.perf.network.FirebasePerfHttpClient
// (com.google.firebase:firebase-perf, not served by Maven Central): runs the request on the given
// client as it is, recording nothing.
package com.google.firebase.perf.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class FirebasePerfHttpClient {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
        return client.execute(request, context);
    }
}
