package com.braletix.asia.coinslibrary.contacts;

import java.io.Serializable;

/**
 * A person the user can send to, as the contact pickers list them: a display name and an id (the
 * Facebook user id for Facebook friends, else the email or phone shown under the name). source
 * tells where the contact came from ("facebook", or null for device and recent contacts).
 */
public class AppContact implements Serializable {
    public String name;
    public String id;
    public String phoneNumber;
    public String source;

    public AppContact() {
    }

    public AppContact(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }
}
