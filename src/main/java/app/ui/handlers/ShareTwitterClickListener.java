/*
 * Shares a red envelope's token to Twitter from a history header. It logs an "Ang Pao" analytics
 * event, then sends the token as plain text to the installed Twitter app if that app handles the
 * share intent. Otherwise it opens the web tweet link with whatever handles a VIEW intent for it.
 */
package app.ui.handlers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

public class ShareTwitterClickListener implements View.OnClickListener {
    public final RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder host;

    public ShareTwitterClickListener(RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder adapter) {
        host = adapter;
    }

    @Override
    public void onClick(View view) {
        Analytics tracker = Analytics.with(host.adapter.activity);
        Properties analyticsParams = new Properties();
        analyticsParams.put("action", "User Shares to Twitter");
        tracker.track("Ang Pao", analyticsParams, null);

        String sharedText = host.adapter.activity.redEnvelope.token;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", sharedText);

        boolean found = false;

        final PackageManager pm = host.adapter.activity.getPackageManager();
        // Only activities that accept a plain-text ACTION_SEND are searched. The first one whose
        // lower-cased package name starts with "com.twitter.android" becomes the explicit target.
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }

        if (!found) {
            // The token is appended directly after the text parameter, so the token "abc" makes a
            // tweet URL ending in "?text=abc". The ACTION_SEND intent is dropped here.
            sharedText = "https://twitter.com/intent/tweet?text=" + sharedText;
            Uri uri = Uri.parse(sharedText);
            shareIntent = new Intent(Intent.ACTION_VIEW, uri);
        }

        host.adapter.activity.startActivity(shareIntent);
    }
}
