/*
 * Holds a contact whose display name and subtitle keep their styled Spanned form, plus an avatar
 * bitmap. The superclass gets only their plain string text. Equality and hashing use only the two
 * Spanned fields, so people who differ only by avatar are equal.
 */
package com.braletix.coinsapp.model;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.braletix.asia.coinslibrary.contacts.AppContact;

public class People extends AppContact {
    public Spanned displayName;
    public Spanned subtitle;

    private Bitmap avatar;

    public People(Spanned displayName, SpannableStringBuilder secondaryInfo, Bitmap avatar) {
        super(displayName.toString(), secondaryInfo.toString());
        this.displayName = displayName;
        this.subtitle = secondaryInfo;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact runtime classes must match, so a subclass instance never equals a People.
        if (o == null || getClass() != o.getClass()) return false;

        People people = (People) o;

        if (!subtitle.equals(people.subtitle)) return false;
        return displayName.equals(people.displayName);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, combined with the usual 31 multiplier, so equal
        // objects hash alike.
        int result = displayName.hashCode();
        result = 31 * result + subtitle.hashCode();
        return result;
    }
}
