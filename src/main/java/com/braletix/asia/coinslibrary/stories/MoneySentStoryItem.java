/*
 * Story item subtype for a money transfer, keeping amount as text rather than a number.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class MoneySentStoryItem extends StoryItem implements Serializable {
    public String recipientName;
    public String amount;
    public String currency;
}
