package app.customer;

import java.io.Serializable;

/**
 * An announcement for the signed-in customer, shown once as HTML in AnnouncementDialogFragment.
 * No id means there is nothing to show.
 */
public class Customer implements Serializable {
    public String id;
    public String title;
    /** HTML body. */
    public String content;
}
