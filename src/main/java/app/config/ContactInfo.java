/*
 * Plain holder of one contact's name, photo id and lookup Uri.
 */
package app.config;

import android.net.Uri;

public class ContactInfo {
    public long photoId = -1;
    public String displayName = null;
    public Uri lookupUri = null;
    public long contactId = -1;

    public ContactInfo() {
    }
}
