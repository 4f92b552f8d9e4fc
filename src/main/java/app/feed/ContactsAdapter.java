package app.feed;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.config.ContactLookup;
import app.config.FriendsManager;
import app.recipient.RecentRecipient;
import app.recipient.Recipient;
import app.text.spans.SpannedTextPair;

import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import fingerprint.cookie.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows friends, recent recipients and phone contacts that match typed text.
 */
public class ContactsAdapter extends ContactListAdapter {
    public Filter filter;
    public ArrayList<Recipient> contacts2 = new ArrayList<>();
    public String boldTag = "b";

    public enum ContactType {
        PHONE,
        EMAIL,
        BOTH
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (this.contacts2 == null) {
            return 0;
        }
        return this.contacts2.size();
    }

    @Override
    public Object getItem(int i) {
        return this.contacts2.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call, so the row passed in is never reused.
        view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.item_contact, null);
        RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(R.id.contactIcon);
        TextView textView = (TextView) view.findViewById(R.id.cell_name);
        TextView textView2 = (TextView) view.findViewById(R.id.cell_data);
        View findViewById = view.findViewById(R.id.fbIcon);
        roundedImageView.setImageResource(R.drawable.img_user_placeholder);
        // This checks SpannedTextPair first because phone contacts are also Recipients. Any other
        // plain Recipient falls through to the friend layout.
        if (this.contacts2.get(i) instanceof SpannedTextPair) {
            findViewById.setVisibility(8);
            textView2.setVisibility(0);
            textView.setText(((SpannedTextPair) this.contacts2.get(i)).primary);
            textView2.setText(((SpannedTextPair) this.contacts2.get(i)).secondary);
        } else if (this.contacts2.get(i) instanceof RecentRecipient) {
            textView2.setVisibility(0);
            findViewById.setVisibility(8);
            // A recent recipient without a name shows its address as the main line.
            if (((RecentRecipient) this.contacts2.get(i)).name.isEmpty()) {
                textView.setText(((RecentRecipient) this.contacts2.get(i)).address);
                textView2.setText("");
            } else {
                textView.setText(((RecentRecipient) this.contacts2.get(i)).name);
                textView2.setText(((RecentRecipient) this.contacts2.get(i)).address);
            }
        } else {
            // Friends show the social icon and a 250 by 250 avatar, with no second line.
            textView2.setVisibility(8);
            findViewById.setVisibility(0);
            Recipient recipient = this.contacts2.get(i);
            WalletUtils.getSessionComponent(roundedImageView.getContext()).load(ErrorLogger.getAvatarUrl(this.context, recipient.socialId, 250, 250)).placeholder(R.drawable.img_user_placeholder).into(roundedImageView);
            textView.setText(recipient.name);
        }
        return view;
    }

    // Wraps every case-insensitive match in the bold tag; each wrapped match shifts later offsets by 7 characters
    public final Spanned highlightMatch(CharSequence charSequence, SpannedTextPair spannedTextPair) {
        // Old bold tags are removed first so a previous highlight does not nest into the new one.
        String replace = spannedTextPair.primary.toString().replace("<" + this.boldTag + ">", "");
        int i = 0;
        String replace2 = replace.replace("</" + this.boldTag + ">", "");
        ArrayList<Integer> arrayList = new ArrayList<>();
        // Starting at -1 makes the first search begin at offset 0. Each later search starts just
        // past the end of the last match.
        int i2 = -1;
        while (true) {
            i2++;
            i2 = replace2.toLowerCase().indexOf(charSequence.toString().toLowerCase(), i2);
            if (i2 == -1) {
                break;
            }
            arrayList.add(Integer.valueOf(i2));
            i2 += charSequence.length() - 1;
        }
        StringBuilder stringBuilder = new StringBuilder(replace2);
        Iterator<Integer> it = arrayList.iterator();
        while (it.hasNext()) {
            int intValue = it.next().intValue();
            int shift = i * 7;
            stringBuilder.insert(shift + intValue, "<" + this.boldTag + ">");
            // 3 is the length of the opening tag, so the closing tag lands right after the match.
            // With "Anna" and query "an", this gives "<b>An</b>na".
            int i3 = (shift + 3) + intValue;
            stringBuilder.insert(i3 + charSequence.length(), "</" + this.boldTag + ">");
            i++;
        }
        return Html.fromHtml(stringBuilder.toString());
    }

    @Override
    public Filter getFilter() {
        this.filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // An empty query shows the lookup's full results list.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = ContactLookup.getInstance(ContactsAdapter.this.context).results;
                    filterResults.count = ContactLookup.getInstance(ContactsAdapter.this.context).results.size();
                } else if (charSequence.length() > 1) {
                    ArrayList<Recipient> arrayList = new ArrayList<>();
                    Iterator<? extends Recipient> it = FriendsManager.getInstance().getFriends().iterator();
                    while (it.hasNext()) {
                        Recipient friend = it.next();
                        // Friend names are matched case-insensitively and always come ahead of
                        // phone contacts.
                        if (friend.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            arrayList.add(friend);
                        }
                    }
                    // Phone contacts are searched only when few friends match
                    if (arrayList.size() < 3) {
                        for (SpannedTextPair spannedTextPair : ContactsAdapter.this.contacts) {
                            if (spannedTextPair.primary.toString().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                // This sets the highlighted name on the shared contact object
                                // itself.
                                spannedTextPair.primary = ContactsAdapter.this.highlightMatch(charSequence, spannedTextPair);
                                arrayList.add(spannedTextPair);
                            } else {
                                String charSequence2 = spannedTextPair.secondary.toString();
                                // Spaces are removed so a query can match digits that are split in
                                // the stored number.
                                if (charSequence2.contains(" ")) {
                                    charSequence2 = charSequence2.replace(" ", "");
                                }
                                if (PhoneNumberUtils.isGlobalPhoneNumber(charSequence2)) {
                                    if (charSequence2.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        arrayList.add(spannedTextPair);
                                    } else if (charSequence.toString().startsWith("0") && !charSequence.toString().startsWith("00") && charSequence2.toLowerCase().contains(charSequence.toString().toLowerCase().substring(1))) {
                                        arrayList.add(spannedTextPair);
                                    }
                                } else if (spannedTextPair.secondary.toString().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    arrayList.add(spannedTextPair);
                                }
                            }
                        }
                    }
                    filterResults.values = arrayList;
                    filterResults.count = arrayList.size();
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result list becomes the adapter's data directly. Its size comes from the
                // list, not from the count.
                ContactsAdapter.this.contacts2 = (ArrayList) filterResults.values;
                ContactsAdapter.this.notifyDataSetChanged();
            }
        };
        return this.filter;
    }
}
