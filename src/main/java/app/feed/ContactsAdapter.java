/*
 * Adapter for a searchable recipient picker that mixes three row kinds: phone-book entries
 * (SpannedTextPair), recent recipients and social friends. getFilter builds a Filter whose
 * performFiltering picks its source by query length. It searches friends by name and, when few
 * match, also searches the contacts list loaded by ContactListAdapter, bolding name matches
 * through highlightMatch. publishResults swaps shownContacts and notifies, which drives getCount,
 * getItem and getView.
 */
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

public class ContactsAdapter extends ContactListAdapter {
    public Filter filter;
    /**
     * Rows currently displayed. This becomes null after a one-character query, because that filter
     * result carries no values, which is why getCount checks for null.
     */
    public ArrayList<Recipient> shownContacts = new ArrayList<>();
    /**
     * Tag name used to build the open and close markers in highlightMatch; the fixed offsets of 3
     * and 7 there assume it is one character long.
     */
    public String boldTag = "b";

    public enum ContactType {
        PHONE,
        EMAIL,
        BOTH
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (this.shownContacts == null) {
            return 0;
        }
        return this.shownContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shownContacts.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is replaced, so no state
        // carries over between rows.
        view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contact, null);
        RoundedImageView avatarView = (RoundedImageView) view.findViewById(R.id.contactIcon);
        TextView nameText = (TextView) view.findViewById(R.id.cell_name);
        TextView dataText = (TextView) view.findViewById(R.id.cell_data);
        View fbIcon = view.findViewById(R.id.fbIcon);
        avatarView.setImageResource(R.drawable.img_user_placeholder);
        // Phone-book entries show a name and a second line with the social icon hidden.
        if (this.shownContacts.get(position) instanceof SpannedTextPair) {
            fbIcon.setVisibility(View.GONE);
            dataText.setVisibility(View.VISIBLE);
            nameText.setText(((SpannedTextPair) this.shownContacts.get(position)).primary);
            dataText.setText(((SpannedTextPair) this.shownContacts.get(position)).secondary);
        } else if (this.shownContacts.get(position) instanceof RecentRecipient) {
            dataText.setVisibility(View.VISIBLE);
            fbIcon.setVisibility(View.GONE);
            // A recent recipient with an empty name shows its address as the title and leaves the
            // second line blank.
            if (((RecentRecipient) this.shownContacts.get(position)).name.isEmpty()) {
                nameText.setText(((RecentRecipient) this.shownContacts.get(position)).address);
                dataText.setText("");
            } else {
                nameText.setText(((RecentRecipient) this.shownContacts.get(position)).name);
                dataText.setText(((RecentRecipient) this.shownContacts.get(position)).address);
            }
        } else {
            // Any other recipient is shown as a social friend: the second line is hidden, the
            // social icon is shown and a 250 by 250 avatar is loaded over the placeholder.
            dataText.setVisibility(View.GONE);
            fbIcon.setVisibility(View.VISIBLE);
            Recipient recipient = this.shownContacts.get(position);
            WalletUtils.getSessionComponent(avatarView.getContext()).load(ErrorLogger.getAvatarUrl(this.context, recipient.socialId, 250, 250)).placeholder(R.drawable.img_user_placeholder).into(avatarView);
            nameText.setText(recipient.name);
        }
        return view;
    }

    // Wraps every case-insensitive match in the bold tag; each wrapped match shifts later offsets by 7 characters
    public final Spanned highlightMatch(CharSequence charSequence, SpannedTextPair spannedTextPair) {
        // Existing bold markers are stripped first, so a pair highlighted by an earlier query is
        // not wrapped twice.
        String withoutOpenTags = spannedTextPair.primary.toString().replace("<" + this.boldTag + ">", "");
        int tagsInserted = 0;
        String plainText = withoutOpenTags.replace("</" + this.boldTag + ">", "");
        ArrayList<Integer> matchStarts = new ArrayList<>();
        // Starting at -1 makes the first search begin at offset 0. Each later search starts just
        // past the end of the last match.
        int matchStart = -1;
        while (true) {
            matchStart++;
            matchStart = plainText.toLowerCase().indexOf(charSequence.toString().toLowerCase(), matchStart);
            if (matchStart == -1) {
                break;
            }
            matchStarts.add(matchStart);
            // Together with the increment at the top of the loop, the next search starts at
            // matchStart plus the query length, so matches never overlap; for "an" in "Ann Dan"
            // this finds 0 and 5.
            matchStart += charSequence.length() - 1;
        }
        StringBuilder stringBuilder = new StringBuilder(plainText);
        Iterator<Integer> it = matchStarts.iterator();
        while (it.hasNext()) {
            int start = it.next().intValue();
            int shift = tagsInserted * 7;
            // Match positions refer to the plain text, so the seven characters added by each
            // earlier match are added back. In the example, the first pair goes at 0 and 5, giving
            // "<b>An</b>n Dan", and the second at 12 and 17, giving "<b>An</b>n D<b>an</b>".
            stringBuilder.insert(shift + start, "<" + this.boldTag + ">");
            // The 3 is the length of the open marker just inserted.
            int closeTagAt = (shift + 3) + start;
            stringBuilder.insert(closeTagAt + charSequence.length(), "</" + this.boldTag + ">");
            tagsInserted++;
        }
        return Html.fromHtml(stringBuilder.toString());
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call and kept in the filter field.
        this.filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query shows the full lookup results instead of filtering.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = ContactLookup.getInstance(ContactsAdapter.this.context).results;
                    filterResults.count = ContactLookup.getInstance(ContactsAdapter.this.context).results.size();
                } else if (charSequence.length() > 1) {
                    ArrayList<Recipient> matches = new ArrayList<>();
                    Iterator<? extends Recipient> it = FriendsManager.getInstance().getFriends().iterator();
                    while (it.hasNext()) {
                        Recipient friend = it.next();
                        if (friend.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            matches.add(friend);
                        }
                    }
                    // Phone contacts are searched only when few friends match
                    if (matches.size() < 3) {
                        // The loader thread appends to the shared list, so it is copied under its lock.
                        ArrayList<SpannedTextPair> loaded;
                        synchronized (ContactsAdapter.this.contacts) {
                            loaded = new ArrayList<>(ContactsAdapter.this.contacts);
                        }
                        for (SpannedTextPair spannedTextPair : loaded) {
                            if (spannedTextPair.primary.toString().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                // The copy holds the same pair objects as the shared list, so the
                                // bolded name is also written back into the stored entry.
                                spannedTextPair.primary = ContactsAdapter.this.highlightMatch(charSequence, spannedTextPair);
                                matches.add(spannedTextPair);
                            } else {
                                String number = spannedTextPair.secondary.toString();
                                // Spaces are removed before the phone-number check; for example,
                                // "0123 456" becomes "0123456".
                                if (number.contains(" ")) {
                                    number = number.replace(" ", "");
                                }
                                if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                                    if (number.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        matches.add(spannedTextPair);
                                    } else if (charSequence.toString().startsWith("0") && !charSequence.toString().startsWith("00") && number.toLowerCase().contains(charSequence.toString().toLowerCase().substring(1))) {
                                        matches.add(spannedTextPair);
                                    }
                                } else if (spannedTextPair.secondary.toString().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    matches.add(spannedTextPair);
                                }
                            }
                        }
                    }
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The value is the lookup results object itself, the match list or null, so
                // shownContacts may refer to the lookup's own list.
                ContactsAdapter.this.shownContacts = (ArrayList) filterResults.values;
                ContactsAdapter.this.notifyDataSetChanged();
            }
        };
        return this.filter;
    }
}
