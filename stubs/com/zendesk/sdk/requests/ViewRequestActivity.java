// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.requests.ViewRequestActivity (not served by Maven
// Central): the SDK's conversation screen. No help desk can be reached, so it closes at once.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;

public class ViewRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
