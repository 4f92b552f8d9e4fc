/*
 * Turns a JSON object keyed by currency code into WalletConfig entries, and serves single lookups
 * and a visible, ordered list.
 */
package app.crypto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CryptoInfoMap {
    /**
     * Never null: null input, a JSON null or a parse exception each leave it empty.
     */
    public HashMap<String, WalletConfig> entries;

    public CryptoInfoMap(String contents) {
        // Convert json string to hashmap
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, WalletConfig>>() { }.getType();
            entries = gson.fromJson(contents, type);
            if (entries == null) {
                entries = new HashMap<>();
            }
        }
        catch (Exception e) {
            entries = new HashMap<>();
        }
    }

    /**
     * Returns null for an unknown code. Otherwise the map key is written into the stored entry's
     * name, so every returned config carries its code.
     */
    public WalletConfig getInfo(String code) {
        WalletConfig item = null;
        if (entries.containsKey(code)) {
            item = entries.get(code);
            item.name = code;
        }
        return item;
    }

    /**
     * Keeps only entries with shouldShow set and sorts them ascending by index; for example,
     * indexes 3, 1, 2 come out as 1, 2, 3.
     */
    public List<WalletConfig> getInfoList() {
        Set<String> keys = entries.keySet();
        List<WalletConfig> list = new ArrayList<>();
        for (String key : keys) {
            WalletConfig config = getInfo(key);
            if (config.shouldShow) {
                list.add(config);
            }
        }
        Collections.sort(list, (o1, o2) -> Integer.valueOf(o1.index).compareTo(o2.index));
        return list;
    }
}
