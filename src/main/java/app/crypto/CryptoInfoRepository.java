/*
 * Picks a wallet-config source lazily on first use and delegates all three queries to it.
 */
package app.crypto;

import android.content.Context;

import app.tfa.PriceAlertsConfig;

import java.util.List;

public class CryptoInfoRepository implements CryptoInfoProvider {

    public Context context;
    public CryptoInfoProvider provider;

    public CryptoInfoRepository(Context context) {
        this.context = context;
    }

    @Override
    public WalletConfig getInfo(String code) {
        return getProvider().getInfo(code);
    }

    /**
     * Tries remote config first and falls back to the bundled asset only when the remote map is
     * empty. The chosen source is cached in provider, so later calls reuse it.
     */
    public CryptoInfoProvider getProvider() {
        if (provider == null) {
            provider = new RemoteCryptoInfoProvider(new PriceAlertsConfig());

            if (provider.isEmpty()) {
                provider = new AssetCryptoInfoProvider(context);
            }
        }
        return provider;
    }

    @Override
    public boolean isEmpty() {
        return getProvider().isEmpty();
    }

    @Override
    public List<WalletConfig> getInfoList() {
        return getProvider().getInfoList();
    }
}
