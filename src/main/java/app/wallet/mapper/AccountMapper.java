/*
 * Converts server DTOs into app account objects: a crypto account becomes a Wallet and a recipient
 * wallet becomes a RecipientProfile. Both methods return null for null input. Amounts are
 * normalised with stripTrailingZeros, and a recipient's verification date is parsed from an ISO
 * string.
 */
package app.wallet.mapper;

import android.text.TextUtils;

import com.braletix.coinsapp.core.wallet.data.network.CryptoAccountDto;
import com.braletix.coinsapp.core.wallet.data.network.RecipientWalletDto;

import app.account.RecipientProfile;
import app.account.Wallet;
import app.base.Mapper;
import wallet.util.WalletUtils;

import java.math.BigDecimal;

public class AccountMapper extends Mapper<CryptoAccountDto, Wallet> {
    @Override
    public Wallet map(CryptoAccountDto input) {
        // Stays null for a null input, so callers mapping a stream must cope with a null Wallet.
        Wallet wallet = null;

        if (input != null) {
            wallet = new Wallet(input.getCurrency());
            wallet.id = input.getId();
            wallet.name = input.getName();

            // Do not allow for trailing zeros
            wallet.balance = new BigDecimal(input.getBalance()).stripTrailingZeros();
            wallet.pendingBalance = new BigDecimal(input.getPendingBalance()).stripTrailingZeros();
            // The wallet's limit is filled from the account's total received amount.
            wallet.limit = new BigDecimal(input.getTotalReceived()).stripTrailingZeros();

            wallet.address = input.getDefaultAddress();
            // autoLoad is set from whether the coin is internal, and verified from canUse below.
            wallet.autoLoad = input.isInternalCoin();

            wallet.verified = input.getCanUse();
        }

        return wallet;
    }

    /**
     * Maps a recipient wallet into a RecipientProfile; a null input returns null.
     */
    public RecipientProfile mapRecipientWallet(RecipientWalletDto input) {
        RecipientProfile profile = null;

        if (input != null) {
            profile = new RecipientProfile();
            profile.verifiedName = input.getVerifiedName();
            profile.verifiedAs = input.getVerifiedAs();

            profile.internal = input.isInternal();
            profile.profileImageUrl = input.getProfileImageUrl();

            // An empty or unparsable verifiedAt leaves verifiedAt unset; a parse failure is only
            // logged, and address is still filled after it.
            if (!TextUtils.isEmpty(input.getVerifiedAt()))
                try {
                    profile.verifiedAt = WalletUtils.parseIsoDate(input.getVerifiedAt());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            profile.address = input.getAddress();
        }

        return profile;
    }
}
