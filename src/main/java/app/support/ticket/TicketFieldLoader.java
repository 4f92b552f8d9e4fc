/*
 * Loads ticket field options from the server and turns them into a two-level tree for display. The
 * callable fetches the ticket-fields JSON with the session token and reads each custom field
 * option into a flat TreeItem list. It then groups options named "Parent::Child" under one parent
 * item per distinct prefix. Errors are reported and swallowed, so the callable returns whatever
 * tree was built before the failure, possibly empty.
 */
package app.support.ticket;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.tree.TreeItem;
import app.base.task.BaseRequest;
import wallet.util.WalletUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketFieldLoader extends BaseRequest<List<TreeItem>> {

    public final Context context;

    public TicketFieldLoader(Context context) {
        this.context = context;
    }

    @Override
    public Observable<List<TreeItem>> createObservable() {
        // The work is deferred until subscription, so the blocking HTTP call runs on whatever
        // scheduler the subscriber chooses.
        return Observable.fromCallable((Callable<List<TreeItem>>) () -> {
            List<TreeItem> result = new ArrayList<>();

            try {
                List<TreeItem> options = new ArrayList<>();

                // Retrieve the ticket field options
                String serverUrl = "https://api.wallet-app.example/v4/ticket-fields";
                try {
                    // A missing "ticket_fields" object makes getJSONObject throw, which lands in
                    // the catch below and yields an empty result.
                    final String json = HttpClient.getText(serverUrl, AppSession.getInstance().getToken(context));

                    final JSONObject jsonObject = new JSONObject(json);
                    final JSONObject ticketFields = jsonObject.getJSONObject("ticket_fields");

                    final JSONArray customFieldOptions = ticketFields.optJSONArray("custom_field_options");

                    // A missing or empty "custom_field_options" array leaves options empty, so the
                    // loop below adds nothing and an empty list is returned.
                    if (customFieldOptions != null && customFieldOptions.length() > 0) {
                        for (int i = 0; i < customFieldOptions.length(); i++) {
                            final JSONObject item = customFieldOptions.getJSONObject(i);
                            TreeItem option = new TreeItem();
                            option.key = item.getString("name");
                            option.value = item.getString("value");
                            options.add(option);
                        }
                    }

                    // Reconstitute fields into a tree
                    for (TreeItem item : options) {
                        // Only names with exactly two "::" parts are kept. For example
                        // "Billing::Refund" gives a parent "Billing" and a child "Refund";
                        // "Billing" alone, "a::b::c" (three parts) and "a::" (trailing empty part
                        // dropped by split, one part) are skipped.
                        if (item.key.contains("::")) {
                            String[] parts = item.key.split("::");
                            if (parts.length == 2) {
                                TreeItem parent = null;
                                if (result.size() > 0) {
                                    // Linear search for an existing parent with the same prefix,
                                    // stopping at the first match, so all children of "Billing"
                                    // share one parent whatever their order.
                                    for (int i = 0; parent == null && i < result.size(); i++) {
                                        if (parts[0].equals(result.get(i).key)) {
                                            parent = result.get(i);
                                        }
                                    }
                                }

                                if (parent != null) {
                                    parent.children.add(new TreeItem(parts[1], item.value));
                                } else {
                                    // A new parent carries an empty value; only children carry the
                                    // option values.
                                    TreeItem parentItem = new TreeItem(parts[0], "");
                                    ArrayList<TreeItem> children = new ArrayList<>();
                                    children.add(new TreeItem(parts[1], item.value));
                                    parentItem.children = children;
                                    result.add(parentItem);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions after some parents were added still return those parents, so a
                    // partial tree can reach the caller as a success.
                    WalletUtils.reportException(ex);
                    ex.printStackTrace();
                }
            } catch (Throwable ignored) {
            }

            return result;
        });
    }
}
