/*
 * Builds a Recipient from a name and a secondary string and adds nothing else.
 */
package app.text.spans;

import app.recipient.Recipient;

public class TextPair extends Recipient {
    public TextPair(String name, String secondary) {
        super(name, secondary);
    }
}
