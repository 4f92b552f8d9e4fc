/*
 * Reads wallet configs from the remote config string "crypto_info_ph" at construction and serves
 * all queries from the resulting CryptoInfoMap. isEmpty is true when that string yielded no
 * entries.
 */
package app.crypto;

import app.tfa.PriceAlertsConfig;

import java.util.List;

public class RemoteCryptoInfoProvider implements CryptoInfoProvider {

    public CryptoInfoMap infoMap;

    public RemoteCryptoInfoProvider(PriceAlertsConfig config) {
        String contents = config.remoteConfig.getString("crypto_info_ph");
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
