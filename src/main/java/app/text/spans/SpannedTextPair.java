/*
 * Wraps two Spanned texts as a Recipient. The superclass gets their plain strings, and the styled
 * originals are kept for value equality and hashing.
 */
package app.text.spans;

import app.recipient.Recipient;

public class SpannedTextPair extends Recipient {
    public android.text.Spanned primary;
    public android.text.Spanned secondary;

    public SpannedTextPair(android.text.Spanned text, android.text.SpannableStringBuilder data, android.graphics.Bitmap bitmap) {
        super(text.toString(), data.toString());
        this.primary = text;
        this.secondary = data;
    }

    /**
     * Only an object of exactly this class can be equal, because the getClass test rejects
     * subclasses; both texts must also be equal by their own equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SpannedTextPair.class != obj.getClass()) {
            return false;
        }
        SpannedTextPair pair = (SpannedTextPair) obj;
        if (!this.secondary.equals(pair.secondary)) {
            return false;
        }
        if (!this.primary.equals(pair.primary)) {
            return false;
        }
        return true;
    }

    /**
     * Computes 31 times the primary hash plus the secondary hash, so objects that are equal under
     * equals hash alike.
     */
    public int hashCode() {
        return (this.primary.hashCode() * 31) + this.secondary.hashCode();
    }
}
