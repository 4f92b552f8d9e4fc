/*
 * Common read-only interface over wallet configs keyed by currency code.
 */
package app.crypto;

import java.util.List;

public interface CryptoInfoProvider {
    WalletConfig getInfo(String code);
    boolean isEmpty();
    List<WalletConfig> getInfoList();
}
