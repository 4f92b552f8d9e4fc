/*
 * Serializable story target; the constructor sets the private name, while id and type are
 * package-private.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class Target implements Serializable {
    public Target(String name)
    {
        this.name = name;
    }

    String id;
    String type;
    private String name;
    public String url;
}
