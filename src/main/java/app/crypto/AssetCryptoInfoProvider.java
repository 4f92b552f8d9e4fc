/*
 * Loads wallet configuration from a bundled JSON asset once, at construction, into a
 * CryptoInfoMap, and answers every provider query from that map.
 */
package app.crypto;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class AssetCryptoInfoProvider implements CryptoInfoProvider {

    public CryptoInfoMap infoMap;

    public AssetCryptoInfoProvider(Context context) {
        String contents = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = context.getAssets().open("crypto_info_ph.json");
            reader = new BufferedReader(new InputStreamReader(is));

            // Lines are joined with a newline between them but none after the last, so the text
            // keeps its inner line breaks and has no trailing one.
            boolean first = true;
            String line = reader.readLine();
            while (line != null){
                if (first) {
                    first = false;
                } else {
                    sb.append('\n');
                }

                sb.append(line);
                line = reader.readLine();
            }
            contents = sb.toString();

        } catch (IOException ex) {
            // On a read error the stack trace is printed and contents stays null, even if some
            // lines were read. CryptoInfoMap turns null into an empty map, so isEmpty then reports
            // true.
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        infoMap = new CryptoInfoMap(contents);
    }

    @Override
    public WalletConfig getInfo(String code) {
        return infoMap.getInfo(code);
    }

    @Override
    public boolean isEmpty() {
        return infoMap.entries.isEmpty();
    }

    @Override
    public List<WalletConfig> getInfoList() {
        return infoMap.getInfoList();
    }

}
