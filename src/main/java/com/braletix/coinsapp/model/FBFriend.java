/*
 * Creates a contact from a name and user name with its source set to "facebook".
 */
package com.braletix.coinsapp.model;

import com.braletix.asia.coinslibrary.contacts.AppContact;

public class FBFriend extends AppContact {
    public FBFriend(String name, String userName) {
        super(name, userName);
        source = "facebook";
    }
}
