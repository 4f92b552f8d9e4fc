package com.braletix.asia.coinslibrary.utils;

import wallet.util.WalletUtils;

/**
 * Hex text to bytes and back, for the card commands (APDUs) and their answers; the conversions are
 * WalletUtils'.
 */
public final class HexUtils {

    private HexUtils() {
    }

    /** Two hex digits per byte, upper case, no separators. */
    public static String toHex(byte[] bytes) {
        return WalletUtils.bytesToHex(bytes);
    }

    /** Reads pairs of hex digits (either case); an odd length is read with a leading zero. */
    public static byte[] fromHex(String hex) {
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        return WalletUtils.hexToBytes(s);
    }

    /** A new array with the bytes in reverse order (little endian to big endian and back). */
    public static byte[] reverse(byte[] bytes) {
        return WalletUtils.reverseBytes(bytes);
    }
}
