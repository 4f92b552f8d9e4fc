/*
 * Serializable story actor; the constructor sets only name, and the social fields stay null until
 * assigned.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class Actor implements Serializable {
    public String socialProvider;
    public String socialId;
    public String name;
    public String profileImageUrl;

    public Actor(String name)
    {
        this.name = name;
    }
}
