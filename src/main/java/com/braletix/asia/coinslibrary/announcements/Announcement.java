/*
 * Serializable holder for an announcement's title, message and link.
 */
package com.braletix.asia.coinslibrary.announcements;

import java.io.Serializable;

public class Announcement implements Serializable {
    String title;
    String message;
    public String link;
}
