/*
 * Downloads the recent-recipients list with the session token and rebuilds the public recipients
 * list from it, one RecentRecipient per JSON entry. fetchRecentRecipients returns false instead of
 * throwing when the request or the parsing fails.
 */
package app.recipient;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a repository of recipient data.
 *
 */
public class RecipientRepository
{
    /**
     * Recipient list.
     */
    public ArrayList<RecentRecipient> recipients = new ArrayList<RecentRecipient>();

    /**
     * Fetches recent recipients.
     *
     * @return 'true' if operation is successful.
     */
    public boolean fetchRecentRecipients()
    {
        boolean status = true;

        try
        {
            // A fresh list is assigned before the request, so after a failure callers see an empty
            // or partly filled list rather than the earlier one.
            recipients = new ArrayList<RecentRecipient>();

            String url = "https://api.wallet.example/v3/recent-recipients/";

            String json = HttpClient.getText(url, AppSession.getInstance().token);

            JSONObject response = new JSONObject(json);

            // getJSONArray throws if the key is missing, which ends in the catch with false.
            JSONArray jsonRecentRecipients = response.getJSONArray("recent-recipients");

            for (int i = 0; i < jsonRecentRecipients.length(); i++)
            {
                JSONObject jsonRecipient = jsonRecentRecipients.getJSONObject(i);

                RecentRecipient recipient = new RecentRecipient();
                recipient.address = jsonRecipient.optString("address");
                recipient.addressType = jsonRecipient.optString("address_type");
                recipient.facebookId = jsonRecipient.optString("facebook_id");
                // socialId mirrors facebookId; name is not read from the response and keeps the
                // empty-string default from Recipient.
                recipient.socialId = recipient.facebookId;

                recipients.add(recipient);
            }

        }
        catch (Exception e)
        {
            status = false;
            e.printStackTrace();
        }

        return status;
    }
}
