/*
 * An AppContact extended with a photo URL and transfer amount and date, all kept as strings.
 */
package com.braletix.asia.coinslibrary.contacts;

public class RecentContact extends AppContact {
    public String photoUrl;
    public String transferAmount;
    public String transferDate;
}
