/*
 * Builds a list of recent recipients with readable names and caches device contact details per
 * phone number or email address. loadContacts asks the RecipientRepository for recent recipients.
 * For each one it either takes the matching entry from the FriendsManager singleton or resolves
 * the address through loadPhoneContact or loadEmailContact. Those two store a ContactInfo in the
 * contacts map, and loadContacts reads it straight back. The instance is shared through
 * getInstance, so results and contacts persist between calls until they are replaced or cleared.
 */
package app.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import app.feed.ContactsAdapter;
import app.recipient.RecentRecipient;
import app.recipient.Recipient;
import app.recipient.RecipientRepository;
import app.text.spans.TextPair;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactLookup {

    public static ContactLookup instance;
    public ContactsAdapter helper;
    public Context context;
    /**
     * Rebuilt on every loadContacts call; holds recipients and friend entries in the order the
     * repository returns them.
     */
    public ArrayList<Recipient> results;
    public RecipientRepository source;
    /**
     * Keyed by the exact address string passed to the load methods; a repeat lookup replaces the
     * earlier entry.
     */
    public HashMap<String, ContactInfo> contacts;

    public ContactLookup(Context context) {
        this.context = context;
        helper = new ContactsAdapter(context);
        results = new ArrayList<>();
        source = new RecipientRepository();
        contacts = new HashMap<>();
    }

    /**
     * Replaces the map rather than emptying it, so a map obtained earlier from getContacts keeps
     * its old entries.
     */
    public void clearContacts() {
        contacts = new HashMap<>();
    }

    public HashMap<String, ContactInfo> getContacts() {
        return contacts;
    }

    /**
     * Returns true once every recent recipient has been processed, and false if the repository
     * fetch reports failure or any step throws. After an exception, results keeps whatever was
     * added before it.
     */
    public boolean loadContacts() {
        try {
            results = new ArrayList<>();
            FriendsManager.getInstance().getFriends();
            if (source.fetchRecentRecipients()) {
                for (RecentRecipient recipient : source.recipients) {
                    // Recipients with a null or blank Facebook id are named from device contacts;
                    // an address type other than email or phone is added unchanged.
                    if (recipient.facebookId == null || recipient.facebookId.trim().isEmpty()) {
                        if (recipient.addressType.equals("email")) {
                            loadEmailContact(recipient.address);
                            // The entry is always present here because the load call just stored
                            // one under this same address, with the address itself as the name
                            // when no contact matched.
                            recipient.name = contacts.get(recipient.address).displayName;
                            recipient.socialId = recipient.address;
                        } else if (recipient.addressType.equals("phone")) {
                            loadPhoneContact(recipient.address);
                            recipient.name = contacts.get(recipient.address).displayName;
                            recipient.socialId = recipient.address;
                        }
                        results.add(recipient);
                    } else {
                        // The friend lookup uses the recipient's socialId, and a hit adds the
                        // friend's entry in place of the recipient; a miss falls back to the same
                        // address-based naming as above.
                        TextPair friend = FriendsManager.getInstance().getFriend(recipient.socialId);
                        if (friend != null) {
                            results.add(friend);
                        } else {
                            if (recipient.addressType.equals("email")) {
                                loadEmailContact(recipient.address);
                                recipient.name = contacts.get(recipient.address).displayName;
                                recipient.socialId = recipient.address;
                            } else if (recipient.addressType.equals("phone")) {
                                loadPhoneContact(recipient.address);
                                recipient.name = contacts.get(recipient.address).displayName;
                                recipient.socialId = recipient.address;
                            }
                            results.add(recipient);
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lazily creates one shared instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static ContactLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ContactLookup(context);
        }
        return instance;
    }

    /**
     * Resolves a phone number through PhoneLookup's filter Uri and reads only the first matching
     * row. Example: when no contact matches, the stored info has the number as displayName,
     * photoId -1 and a null lookupUri.
     */
    public void loadPhoneContact(String phone) {
        ContactInfo info = new ContactInfo();

        //Get Contact name and photo
        String contactName = "";
        String[] projection = new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID, PhoneLookup.LOOKUP_KEY};
        // Uri.encode escapes characters such as + or # so the number stays a single path segment.
        Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

        Cursor cursor = context
                .getContentResolver()
                .query(phoneUri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                info.photoId = cursor.getLong(cursor.getColumnIndex(PhoneLookup.PHOTO_ID));
                String lookupKey = cursor.getString(cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));

                info.lookupUri = Contacts.getLookupUri(contactId, lookupKey);
            }
            cursor.close();
        }

        if (contactName.equals("")) {
            info.displayName = phone;
        } else {
            info.displayName = contactName;
        }

        contacts.put(phone, info);
    }

    /**
     * Resolves an email in two queries. The first finds an Email data row whose address equals the
     * email exactly and yields a contact id. The second reads that contact's name, photo and
     * lookup key from the Contacts table. An unmatched email is stored with the email itself as
     * displayName.
     */
    public void loadEmailContact(String email) {
        ContactInfo info = new ContactInfo();

        //Get Contact name and photo
        String contactName = "";
        //EMAIL processing
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA};
        String selection = ContactsContract.CommonDataKinds.Email.DATA + "=?";
        String[] selectionArgs = new String[] { email };

        Cursor emailCursor =
                context
                        .getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, null);

        if (emailCursor != null) {
            if (emailCursor.moveToFirst()) {
                // Only the first matching email row is used, so an address shared by several
                // contacts resolves to one of them.
                long idContactId = emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

                projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY};
                selection = ContactsContract.Contacts._ID + "=?";
                selectionArgs = new String[] {
                        String.valueOf(idContactId) };

                Cursor contactCursor =
                        context
                                .getContentResolver()
                                .query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

                if (contactCursor.moveToFirst()) {
                    contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    info.photoId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));

                    info.lookupUri = Contacts.getLookupUri(idContactId, lookupKey);
                }
                contactCursor.close();

            }
            emailCursor.close();
        }

        if (contactName.equals("")) {
            info.displayName = email;
        } else {
            info.displayName = contactName;
        }

        contacts.put(email, info);
    }

}
