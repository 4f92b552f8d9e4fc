package com.braletix.coinsapp.kyc.idverif;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braletix.asia.coinslibrary.FundSource;

import java.util.List;

/**
 * Spinner adapter for the fund sources, showing each one's name.
 */
public class FundSourceAdapter extends ArrayAdapter<FundSource> {

    public FundSourceAdapter(Context context, List<FundSource> fundSources) {
        super(context, android.R.layout.simple_spinner_item, fundSources);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** The position of the source with this code, or 0 (the placeholder) when none has it. */
    public int positionOf(String code) {
        for (int i = 0; i < getCount(); i++) {
            FundSource source = getItem(i);
            if (source != null && source.code != null && source.code.equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
