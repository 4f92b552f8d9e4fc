/*
 * Drives an NFC IsoDep card through balance reads and a server-guided top-up, building command
 * APDUs as hex strings and parsing fixed offsets of the responses. checkBalance and topUp both
 * connect to the tag and run openCard, readCardInfo and selectAid2 in that order, which fills the
 * card identity fields. They then open a balance websocket whose first message is a MAC from the
 * card. The server's reply is signed on the card, and the balance and counters are read into
 * fields. For a balance check the balance listener is told; for a load, after purse status, expiry
 * and limit checks, a second load websocket hands those fields to LoadWebSocketListener. Most
 * fields are package-visible because that listener reads and writes them between its steps.
 */
package com.braletix.asia.coinslibrary.beep;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.AppConfig;
import com.braletix.asia.coinslibrary.utils.HexUtils;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Class for performing Beep top-up and to remotely check balance
 * A top up order is required to perform load
 * Card can be used to remotely check balance by calling checkBalance()
 */

public class BeepCard implements Serializable {

    /**
     * Single hex character taken from position 6 of the card info response; buildTrailer prefixes
     * a 0 so it fills a full byte.
     */
    String projectId;

    /**
     * Must be set before topUp, because its amount and paymentId are read when the load socket is
     * opened; a null order throws inside onMessage and ends in onClosed.
     */
    public BeepTopUpOrder order; // top-up order

    /**
     * Reject reasons raised by this code: 0 for purse status 00 or a 403 in a socket failure, 1
     * for an expired purse, and 2 when the load would push the balance over 1000000 centavos.
     */
    public interface TopUpListener { // top up callbacks
        void onLoadWritten();
        void onRejected(int reason);
        void onFinished();
        void onCardDisconnected();
        void onComplete(int balanceCentavoBefore, int balanceCentavoAfter);
        void onClosed();
    }

    /**
     * onAuthFailed is raised only when the socket failure message contains 403.
     */
    public interface BalanceListener { // balance check callbacks
        void onBalance(int centavos);
        void onCardDisconnected();
        void onClosed();
        void onAuthFailed();
    }

    /**
     * Package-visible so LoadWebSocketListener can raise the callbacks during the load steps.
     */
    TopUpListener topUpListener;
    private BalanceListener balanceListener;

    /**
     * Connection opened in checkBalance or topUp; every read and write helper transceives on it,
     * so none of them may run before one of those calls.
     */
    IsoDep isoDep;
    private String can;
    private String uid;
    private String cardIssuerKeyVersion;
    /**
     * Expiry in epoch milliseconds as computed by readCardInfo; compared against the system clock
     * before a load is allowed.
     */
    private long purseExpiry;
    /**
     * Two lowercase hex characters from readPurseStatus; the value 00 causes a top-up to be
     * rejected with reason 0.
     */
    String purseStatus;

    /**
     * Set from the server's third load message and written verbatim by writeSamId, so it has to be
     * 20 hex characters to match that command's length byte.
     */
    String msamId;

    /**
     * Balance read before the load starts; LoadWebSocketListener re-reads it at step 6 and adds
     * the loaded amount when calling onComplete.
     */
    int balanceCentavos;
    /**
     * Hex of bytes 4 to 11 of the latest balance response, sent to the server at load step 7.
     */
    String balanceCmac;
    String signature;
    String signatureKeyVersion;
    private long loadStartMillis;

    /**
     * Counters as read from the card. buildHeader and buildTrailer send the next value (counter +
     * 1), and the write helpers increment the field before writing it back, so the field and the
     * card stay in step.
     */
    int csnCounter;
    int ptcCounter;
    int avcCounter;
    int transactionCount;

    /**
     * Top two bits of a card status byte, so 0 to 3; written as one byte in the trailer.
     */
    int cardStatus;
    String lastDebitTransactionDebitOption;

    // number of messages received on the load websocket
    int step;

    public BeepCard(){}

    // retrieves the current balance of the card
    public final int readBalance() throws Exception {
        byte[] balanceRequest = {(byte) 0x90, 0x6C, 0x00, 0x00, 0x01, 0x04, 0x00};
        byte[] brdResponse = isoDep.transceive(balanceRequest);// get balance for Stored Value Purse
        String brdHexStringResult = HexUtils.toHex(brdResponse);
        // The first four response bytes hold the balance little-endian; for example 10 27 00 00 is
        // reversed to 00002710 and parsed as 10000 centavos.
        String balanceString = brdHexStringResult.substring(0, 8);// balance hex, little endian
        String balanceBigEndian = HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(balanceString))).trim();
        int cents = Integer.parseInt(balanceBigEndian, 16);
        // The next eight bytes are kept as a side effect, so every balance read also refreshes the
        // value sent at load step 7.
        balanceCmac = HexUtils.toHex(brdResponse).substring(8, 24);
        return cents;
    }

    /**
     * Sends the same command bytes as selectAid2 and discards the response; a failure shows only
     * as an exception from transceive.
     */
    private void openCard() throws Exception {
        byte[] openCardRequest = {(byte) 0x90, 0x5A, 0x00, 0x00, 0x03, 0x00, 0x00, 0x02, 0x00};
        byte[] openCardResponse = isoDep.transceive(openCardRequest);
    }

    /**
     * Parses one response into can, purseExpiry, cardIssuerKeyVersion, projectId and lcc by fixed
     * hex-string offsets, so a shorter response throws StringIndexOutOfBoundsException. topUp lets
     * that propagate, while checkBalance catches only TagLostException.
     */
    private void readCardInfo() throws Exception {

        byte[] getCanRequest = {(byte) 0x90, (byte) 0xBD, 0x00, 0x00, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] getCanResponse = isoDep.transceive(getCanRequest);// get CAN, expiry & card issuer key version

        String getCanHexStringResult = HexUtils.toHex(getCanResponse);

        // CAN is the 16 hex characters starting at character index 7 of the response hex.
        can = getCanHexStringResult.substring(7, 23);

        String expdateReverse = getCanHexStringResult.substring(27, 31);
        // The two expiry bytes are little-endian; swapping the byte pairs gives the day count,
        // e.g. 1027 becomes 2710, which is 10000 days.
        expdateReverse = expdateReverse.substring(2, 4) + expdateReverse.substring(0, 2);
        int expdateolong = Integer.parseInt(expdateReverse, 16);
        long epochDiff = TimeUnit.DAYS.toMillis(expdateolong);

        // The day count is converted to milliseconds and added to a fixed epoch offset; e.g. 10000
        // days is 864000000000 ms before the offset is added.
        long total = epochDiff + 788918400000L;
        purseExpiry = total;

        cardIssuerKeyVersion = getCanHexStringResult.substring(2, 4);
        projectId = "" + getCanHexStringResult.charAt(6);

        // Bytes 16 and 17 as one zero-padded 16-character bit string; e.g. 0x81 and 0x80 give
        // 1000000110000000, and characters 1 to 8 (00000011) make lcc 3.
        String lccBinaryString = "" + String.format("%8s", Integer.toBinaryString(getCanResponse[16] & 0xFF)).replace(' ', '0') + String.format("%8s", Integer.toBinaryString(getCanResponse[17] & 0xFF)).replace(' ', '0');
        // low 7 bits of byte 16 followed by the top bit of byte 17
        lccBinaryString = lccBinaryString.substring(1, 9);

        lcc = Integer.parseInt(lccBinaryString, 2);

    }

    /**
     * Runs after readCardInfo in both entry points and discards the response.
     */
    private void selectAid2() throws Exception {

        byte[] selectAid2Request = {(byte) 0x90, 0x5A, 0x00, 0x00, 0x03, 0x00, 0x00, 0x02, 0x00};
        byte[] brdResponse = isoDep.transceive(selectAid2Request);

    }

    /**
     * Forwards the first 64 hex characters (32 bytes) of a server message to the card with length
     * byte 0x20 and returns the first 16 response bytes as 32 hex characters. A message shorter
     * than 64 characters throws StringIndexOutOfBoundsException.
     */
    public final String signMessage(String uidHexData) throws Exception {
        String signatureInputLeft = uidHexData.substring(0, 32) + uidHexData.substring(32, 64);
        String signatureInput = "90AF000020" + signatureInputLeft.toUpperCase() + "00";

        byte[] cmacResponse = isoDep.transceive(HexUtils.fromHex(signatureInput));
        String cmacResponseString = HexUtils.toHex(cmacResponse);
        return cmacResponseString.substring(0, 32);
    }

    /**
     * Sends the given messageIndex byte and returns the first 16 response bytes as hex; indexes 2,
     * 5, 6 and 10 are used, and the result opens each socket and answers several load steps.
     */
    public final String getMac(byte messageIndex) throws Exception {
        byte[] macRequest = {(byte) 0x90, (byte) 0xAA, 0x00, 0x00, 0x01, messageIndex, 0x00};
        byte[] macResponse = isoDep.transceive(macRequest);
        String macResponseString = HexUtils.toHex(macResponse);
        String mac = macResponseString.substring(0, 32);
        return mac;

    }

    /**
     * Last-transaction fields captured at load step 1 and concatenated by buildTrailer in this
     * order.
     */
    String lastTransactionTypeHex;
    String lastTransactionAmountHex;
    String lastTransactionDateHex;
    String lastTransactionPIDHex;
    String lastTransactionMopAcquirerIdHex;
    String lastTransactionDebitOptionHex;

    /**
     * Server time in epoch seconds, parsed from the load step 2 message and used for every
     * timestamp written at steps 4 and 5.
     */
    long secondsEpoch;

    /**
     * A second readSignature result taken at step 1, before the server supplies a new signature at
     * step 2; it ends the trailer.
     */
    String lastTransactionSignedCertificate;

    /**
     * Set when the card is lost or errors; it suppresses onClosed from the close callbacks, so the
     * listener gets onCardDisconnected or the error path's own notification instead.
     */
    boolean disconnected;

    /**
     * Set by readCardInfo and sent as one byte in buildTrailer.
     */
    int lcc;

    /**
     * Reads 4 bytes and reverses them from little-endian before parsing; e.g. 05 00 00 00 gives 5.
     * A value above 0x7FFFFFFF would make Integer.parseInt throw.
     */
    int readCsn() throws Exception {
        byte[] csnRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705000000040000" + "00"));
        String csnHex = HexUtils.toHex(csnRespBytes).substring(0, 8);
        csnHex = HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(csnHex)));
        return Integer.parseInt(csnHex.trim(), 16);
    }

    /**
     * PTC and AVC are 3-byte little-endian values, so they always fit in an int.
     */
    int readPtc() throws Exception {
        byte[] ptcRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705100000030000" + "00"));
        String ptcHex = HexUtils.toHex(ptcRespBytes).substring(0, 6);
        ptcHex = HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(ptcHex)));

        return Integer.parseInt(ptcHex, 16);
    }

    int readAvc() throws Exception {
        byte[] avcRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705130000030000" + "00"));
        String avcHex = HexUtils.toHex(avcRespBytes).substring(0, 6);
        avcHex = HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(avcHex)));

        return Integer.parseInt(avcHex, 16);
    }

    /**
     * Unlike the counters above, the two transaction-count bytes are parsed in the order received,
     * with no reversal.
     */
    int readTnc() throws Exception {
        byte[] tncRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705160000020000" + "00"));
        String tncHex = HexUtils.toHex(tncRespBytes).substring(0, 4);

        return Integer.parseInt(tncHex, 16);
    }

    /**
     * Returns one byte as two hex characters; sent as a header on the load socket and at the end
     * of the trailer.
     */
    String readKeyVersion() throws Exception {
        byte[] kviRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705180000010000" + "00"));
        return HexUtils.toHex(kviRespBytes).substring(0, 2);
    }

    /**
     * Returns 8 bytes (16 hex characters); writeSignature later writes back a signature of the
     * same size taken from the server.
     */
    String readSignature() throws Exception {
        byte[] sigRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705190000080000" + "00"));
        return HexUtils.toHex(sigRespBytes).substring(0, 16);
    }

    /**
     * Keeps only the two most significant bits, so the result is 0 to 3; e.g. 0xC5 gives 11, which
     * is 3.
     */
    int readCardStatus() throws Exception {
        byte[] bdcRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705220000010000" + "00"));
        String cardStatusBinaryString = "" + String.format("%8s", Integer.toBinaryString(bdcRespBytes[0] & 0xFF)).replace(' ', '0');
        return Integer.parseInt(cardStatusBinaryString.substring(0, 2), 2);
    }

    String readDebitOption() throws Exception {
        byte[] ltdRespBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705210000010000" + "00"));
        return HexUtils.toHex(ltdRespBytes).substring(0, 2);
    }

    /**
     * Reads 12 bytes, joins them into one bit string and takes bits 10 to 17, an 8-bit field
     * spanning the second and third bytes; e.g. second byte 0x3F and third byte 0xC0 give
     * 11111111, returned as ff. Results below 0x10 are left-padded to two characters.
     */
    String readPurseStatus() throws Exception {
        byte[] purseStatusBytes = isoDep.transceive(HexUtils.fromHex("90BD00000705220000" + "0C" + "0000" + "00")); // get purse status
        String purseStatus = "";
        for (byte statusByte : purseStatusBytes) {
            purseStatus += String.format("%8s", Integer.toBinaryString(statusByte & 0xFF)).replace(' ', '0');
        }
        purseStatus = purseStatus.substring(10, 18);
        purseStatus = Integer.toHexString(Integer.parseInt(purseStatus, 2));
        if (purseStatus.length() < 2) {
            purseStatus = "0" + purseStatus;
        }
        return purseStatus;
    }

    String readLastTransactionType() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD0000070504000001000000"));
        return HexUtils.toHex(response).substring(0, 2);
    }

    /**
     * Three little-endian bytes reversed into big-endian hex.
     */
    String readLastTransactionAmount() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD0000070505000003000000"));
        return HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(HexUtils.toHex(response).substring(0, 6))));
    }

    /**
     * Reverses the 4 little-endian bytes, adds a fixed offset in seconds and returns the sum as 8
     * left-padded hex characters, e.g. a sum of 0x1234 comes back as 00001234.
     */
    String readLastTransactionDate() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD0000070508000004000000"));
        String dateHex = HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(HexUtils.toHex(response).substring(0, 8))));
        String lastTransactionDate = Long.toHexString(Long.valueOf(dateHex, 16) + 788918400L);
        if (lastTransactionDate.length() < 8) {
            for (int i = lastTransactionDate.length(); i < 8; i++) {
                lastTransactionDate = "0" + lastTransactionDate;
            }
        }
        return lastTransactionDate;
    }

    /**
     * Two little-endian bytes reversed into big-endian hex.
     */
    String readPid() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD000007050C000002000000"));
        return HexUtils.toHex(HexUtils.reverse(HexUtils.fromHex(HexUtils.toHex(response).substring(0, 4))));
    }

    /**
     * One byte; buildTrailer later splits its two hex digits into two bytes.
     */
    String readMopId() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD000007050E000001000000"));
        return HexUtils.toHex(response).substring(0, 2);
    }

    String readLastTransactionDebitOption() throws Exception {
        byte[] response = isoDep.transceive(HexUtils.fromHex("90BD000007050F000001000000"));
        return HexUtils.toHex(response).substring(0, 2);
    }

    // next ptc, next avc and transaction count
    String buildHeader() {
        // All three values are big-endian hex, left-padded: ptc and avc to 6 characters, the
        // transaction count to 4. E.g. ptcCounter 5, avcCounter 0x1a and transactionCount 3 give
        // 00000600001b0003.
        String ptcHex = Integer.toHexString(ptcCounter + 1);
        if (ptcHex.length() < 6) {
            for (int i = ptcHex.length(); i < 6; i++) {
                ptcHex = "0" + ptcHex;
            }
        }
        String avcHex = Integer.toHexString(avcCounter + 1);
        if (avcHex.length() < 6) {
            for (int i = avcHex.length(); i < 6; i++) {
                avcHex = "0" + avcHex;
            }
        }
        String tncHex = Integer.toHexString(transactionCount);
        if (tncHex.length() < 4) {
            for (int i = tncHex.length(); i < 4; i++) {
                tncHex = "0" + tncHex;
            }
        }
        return ptcHex + avcHex + tncHex;
    }

    /**
     * Concatenates card state read at load step 1 into one big-endian hex string, using the next
     * csn (counter + 1) padded to 8 characters. Called before step 1, it throws
     * NullPointerException when it reaches lastTransactionMopAcquirerIdHex.
     */
    String buildTrailer() {
        String lccHex = Integer.toHexString(lcc);
        if (lccHex.length() < 2) {
            lccHex = "0" + lccHex;
        }
        String cardStatusHex = Integer.toHexString(cardStatus);
        if (cardStatusHex.length() < 2) {
            cardStatusHex = "0" + cardStatusHex;
        }
        String csnHex = Integer.toHexString(csnCounter + 1);
        if (csnHex.length() < 8) {
            for (int i = csnHex.length(); i < 8; i++) {
                csnHex = "0" + csnHex;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("0" + projectId)
                .append(lccHex)
                .append(cardStatusHex)
                .append(purseStatus.length() < 2 ? "0" + purseStatus : purseStatus)
                .append(lastDebitTransactionDebitOption)
                .append(csnHex)
                .append(lastTransactionTypeHex)
                .append(lastTransactionAmountHex)
                .append(lastTransactionDateHex)
                .append(lastTransactionPIDHex);
        // each of the two nibbles is widened to a full byte
        lastTransactionMopAcquirerIdHex = "0" + lastTransactionMopAcquirerIdHex.charAt(0) + "0" + lastTransactionMopAcquirerIdHex.charAt(1);
        // The field is overwritten with the widened value, so each call expects a fresh
        // two-character value from readMopId; e.g. 2f becomes 020f.
        builder.append(lastTransactionMopAcquirerIdHex)
                .append(lastTransactionDebitOptionHex)
                .append(signatureKeyVersion)
                .append(lastTransactionSignedCertificate);
        return builder.toString();
    }

    /**
     * Increments csnCounter first, then writes it back; if transceive throws, the method prints
     * the error and returns false with the counter already incremented.
     */
    final boolean writeCsn() {
        try {
            csnCounter++;
            String numString = Integer.toHexString(csnCounter);
            // Odd-length hex is left-padded so fromHex receives whole bytes; e.g. 0x123 becomes
            // 0123.
            if (numString.length() % 2 != 0) {
                numString = "0" + numString;
            }
            byte[] byteCount = HexUtils.fromHex(numString);
            if (byteCount.length > 1) {
                byteCount = HexUtils.reverse(byteCount);
            }
            String csnCounterHexString = HexUtils.toHex(byteCount);
            // The reversed bytes are padded on the right to keep them little-endian in 4 bytes;
            // e.g. 0x1234 becomes 1234, reversed to 3412, then 34120000.
            if (csnCounterHexString.length() < 8) {
                for (int i = csnCounterHexString.length(); i < 8; i++) {
                    csnCounterHexString += "0";
                }
            }

            // The length byte 0x0B counts 7 addressing bytes plus the 4 value bytes.
            String data = "903D00000B" + "05" + "0000" + "0004" + "0000" + csnCounterHexString + "00";
            byte[] writeCsnResponseBytes = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as writeCsn with a 3-byte value, so the length byte is 0x0A (7 + 3).
     */
    final boolean writePtc() {
        try {
            ptcCounter++;
            String numString = Integer.toHexString(ptcCounter);
            if (numString.length() % 2 != 0) {
                numString = "0" + numString;
            }
            byte[] byteCount = HexUtils.fromHex(numString);
            if (byteCount.length > 1) {
                byteCount = HexUtils.reverse(byteCount);
            }
            String count = HexUtils.toHex(byteCount);
            if (count.length() < 6) {
                for (int i = count.length(); i < 6; i++) {
                    count += "0";
                }
            }

            String data = "903D00000A" + "05" + "1000" + "0003" + "0000" + count + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same 3-byte little-endian write as writePtc, for the avc counter.
     */
    final boolean writeAvc() {
        try {
            avcCounter++;
            String numString = Integer.toHexString(avcCounter);
            if (numString.length() % 2 != 0) {
                numString = "0" + numString;
            }
            byte[] byteCount = HexUtils.fromHex(numString);
            if (byteCount.length > 1) {
                byteCount = HexUtils.reverse(byteCount);
            }
            String avcCounterHexString = HexUtils.toHex(byteCount);
            if (avcCounterHexString.length() < 6) {
                for (int i = avcCounterHexString.length(); i < 6; i++) {
                    avcCounterHexString += "0";
                }
            }
            String data = "903D00000A" + "05" + "1300" + "0003" + "0000" + avcCounterHexString + "00";
            byte[] writeAvcResponseBytes = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Subtracts a fixed offset from epoch seconds, reverses the bytes to little-endian and pads
     * them on the right to 8 hex characters.
     */
    boolean writeLastTransactionDate(long epoch) {
        try {
            String timestampHexString = Long.toHexString(epoch - 915148800L);

            byte[] timestampBytes = HexUtils.fromHex(timestampHexString);
            if (timestampBytes.length > 1) {
                timestampBytes = HexUtils.reverse(timestampBytes);
            }
            String timestampHexStringCorrected = HexUtils.toHex(timestampBytes);
            if (timestampHexStringCorrected.length() < 8) {
                for (int i = timestampHexStringCorrected.length(); i < 8; i++) {
                    timestampHexStringCorrected += "0";
                }
            }

            String uLTDTData = "903D00000B" + "020A" + "0000" + "04" + "0000" + timestampHexStringCorrected + "00";
            byte[] uLTDTResponseBytes = isoDep.transceive(HexUtils.fromHex(uLTDTData));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the single transaction type byte 117, which is 75 in hex; the length byte 0x08 is 7
     * addressing bytes plus 1.
     */
    final boolean writeTransactionHeaderType() {
        try {
            String uTHTData = Integer.toHexString(117); // transaction type
            uTHTData = "903D00000805" + "0400" + "0001" + "0000" + uTHTData + "00";
            byte[] uTHTResponseBytes = isoDep.transceive(HexUtils.fromHex(uTHTData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes cents as 3 little-endian bytes; e.g. 50000 (0xC350) becomes 50c300. An amount above
     * 0xFFFFFF yields more than 6 hex characters and no longer matches the length byte.
     */
    boolean writeTransactionHeaderAmount(int cents) {
        try {
            String amountHexString = Integer.toHexString(cents);
            if (amountHexString.length() % 2 != 0) {
                amountHexString = "0" + amountHexString;
            }
            byte[] amountCentsBytes = HexUtils.fromHex(amountHexString);
            if (amountCentsBytes.length > 1) {
                amountCentsBytes = HexUtils.reverse(amountCentsBytes);
            }
            String amountCentsHexString = HexUtils.toHex(amountCentsBytes);
            if (amountCentsHexString.length() < 6) {
                for (int i = amountCentsHexString.length(); i < 6; i++) {
                    amountCentsHexString += "0";
                }
            }

            String uTHAData = "903D00000A" + "0505" + "0000" + "03" + "0000" + amountCentsHexString + "00";

            byte[] uTHAResponseBytes = isoDep.transceive(HexUtils.fromHex(uTHAData));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Same little-endian, right-padded layout as writeLastTransactionDate, relative to the offset
     * also used by readLastTransactionDate and writePlhTime.
     */
    boolean writeTransactionHeaderDate(long epochSeconds) {
        try {
            String timestampHexString = Long.toHexString(epochSeconds - 788918400L);

            byte[] timestampCentsBytes = HexUtils.fromHex(timestampHexString);
            if (timestampCentsBytes.length > 1) {
                timestampCentsBytes = HexUtils.reverse(timestampCentsBytes);
            }
            String timestampCentsHexString = HexUtils.toHex(timestampCentsBytes);
            if (timestampCentsHexString.length() < 8) {
                for (int i = timestampCentsHexString.length(); i < 8; i++) {
                    timestampCentsHexString += "0";
                }
            }

            String uTHAData = "903D00000B" + "0508" + "0000" + "04" + "0000" + timestampCentsHexString + "00";

            byte[] uTHAResponseBytes = isoDep.transceive(HexUtils.fromHex(uTHAData));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The participant id 0116 is byte-reversed to 1601 before being written as 2 bytes.
     */
    final boolean writeParticipantId() {
        try {

            String logPIDUncorrectedString = "0116"; // participant id
            byte[] logPIDBytes = HexUtils.fromHex(logPIDUncorrectedString);
            logPIDBytes = HexUtils.reverse(logPIDBytes);
            String logPIDHexStringCorrectedString = HexUtils.toHex(logPIDBytes);

            String uPIDData = "903D000009" + "050C" + "0000" + "02" + "0000" + logPIDHexStringCorrectedString + "00";
            byte[] uPIDResponseBytes = isoDep.transceive(HexUtils.fromHex(uPIDData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes one fixed byte, the same 2F that appears in writeTransactionTrailer.
     */
    final boolean writeMopAcquirer() {
        try {
            String data = "903D000008" + "050E" + "0000" + "01" + "0000" + "2F" + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * debitOptionHex must be exactly two hex characters to match length byte 0x08; the load flow
     * passes FF.
     */
    boolean writeDebitOption(String debitOptionHex) {
        try {
            String data = "903D000008" + "050F" + "0000" + "01" + "0000" + debitOptionHex + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Combines type, amount and time in one 8-byte record: 1 type byte, 3 amount bytes and 4 time
     * bytes, little-endian as in the separate writers, giving length byte 0x0F (7 + 8).
     */
    boolean writeTransactionHeader(int cents, long epochSeconds) {
        try {
            String amountHexString = Integer.toHexString(cents);
            if (amountHexString.length() % 2 != 0) {
                amountHexString = "0" + amountHexString;
            }
            byte[] amountCentsBytes = HexUtils.fromHex(amountHexString);
            if (amountCentsBytes.length > 1) {
                amountCentsBytes = HexUtils.reverse(amountCentsBytes);
            }
            String amountCentsHexString = HexUtils.toHex(amountCentsBytes);
            if (amountCentsHexString.length() < 6) {
                for (int i = amountCentsHexString.length(); i < 6; i++) {
                    amountCentsHexString += "0";
                }
            }

            String timestampHexString = Long.toHexString(epochSeconds - 788918400);
            byte[] timestampCentsBytes = HexUtils.fromHex(timestampHexString);
            if (timestampCentsBytes.length > 1) {
                timestampCentsBytes = HexUtils.reverse(timestampCentsBytes);
            }
            String timestampCentsHexString = HexUtils.toHex(timestampCentsBytes);
            if (timestampCentsHexString.length() < 8) {
                for (int i = timestampCentsHexString.length(); i < 8; i++) {
                    timestampCentsHexString += "0";
                }
            }

            String transactionTypeHexString = HexUtils.toHex(new byte[] {117});

            String data = "903D00000F" + "0534" + "0000" + "08" + "0000" + transactionTypeHexString + amountCentsHexString + timestampCentsHexString + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the reversed participant id followed by the fixed bytes 2F and FF, 4 bytes in all.
     */
    final boolean writeTransactionTrailer() {
        try {
            String logPIDUncorrectedString = "0116"; // participant id
            byte[] logPIDBytes = HexUtils.fromHex(logPIDUncorrectedString);
            logPIDBytes = HexUtils.reverse(logPIDBytes);
            String logPIDHexStringCorrectedString = HexUtils.toHex(logPIDBytes);

            String data = "903D00000B" + "0530" + "0000" + "04" + "0000" + logPIDHexStringCorrectedString + "2F" + "FF" + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * msamId is written verbatim after 7 addressing bytes; the 0x11 length byte means it must be
     * exactly 20 hex characters.
     */
    final boolean writeSamId() {
        try {
            String data = "903D000011" + "053C" + "0000" + "0A" + "0000" + msamId + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses instruction 3B instead of 3D with the same 7-byte addressing layout, and writes the
     * type byte 117.
     */
    final boolean writePlhType() {
        try {
            byte[] data = new byte[] {117};
            String hexData = "903B000008" + "0600" + "0000" + "01" + "0000" + HexUtils.toHex(data) + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Left-pads to 6 hex characters before reversing, which gives the same little-endian result as
     * writeTransactionHeaderAmount; e.g. 50000 becomes 00c350, then 50c300.
     */
    boolean writePlhAmount(int amountCentavos) {
        try {
            String uncorrectedString = Integer.toHexString(amountCentavos);
            if (uncorrectedString.length() < 6) {
                for (int i = uncorrectedString.length(); i < 6; i++) {
                    uncorrectedString = "0" + uncorrectedString;
                }
            }
            byte[] uncorrectedBytes = HexUtils.fromHex(uncorrectedString);
            uncorrectedBytes = HexUtils.reverse(uncorrectedBytes);
            String uncorrectedHexString = HexUtils.toHex(uncorrectedBytes);
            String hexData = "903B00000A" + "0601" + "0000" + "03" + "0000" + uncorrectedHexString + "00";

            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Left-pads the offset seconds to 8 hex characters and reverses them into 4 little-endian
     * bytes.
     */
    boolean writePlhTime(long epochSeconds) {
        try {
            String uncorrectedString = Long.toHexString(epochSeconds - 788918400L);
            uncorrectedString = HexUtils.toHex(HexUtils.fromHex(uncorrectedString));
            if (uncorrectedString.length() < 8) {
                for (int i = uncorrectedString.length(); i < 8; i++) {
                    uncorrectedString = "0" + uncorrectedString;
                }
            }
            byte[] uncorrectedBytes = HexUtils.fromHex(uncorrectedString);
            uncorrectedBytes = HexUtils.reverse(uncorrectedBytes);
            String uncorrectedHexString = HexUtils.toHex(uncorrectedBytes);
            String hexData = "903B00000B" + "0604" + "0000" + "04" + "0000" + uncorrectedHexString + "00";

            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a fixed 8-byte payload, hence the length byte 0x0F.
     */
    final boolean writeTransactionUserData() {
        try {
            String hexData = "903B00000F" + "0608" + "0000" + "08" + "0000" + "436f696e732e7068" + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * msgType must be 4 hex characters (2 bytes); the load flow passes 0210.
     */
    boolean writeTlMessageType(String msgType) {
        try {
            String hexData = "903B000009" + "0300" + "0000" + "02" + "0000" + msgType + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes ptcCounter without incrementing it, so at step 5 it records the value already
     * incremented by writePtc at step 4.
     */
    final boolean writeTlPtc() {
        try {
            String uncorrectedString = Integer.toHexString(ptcCounter);
            if (uncorrectedString.length() % 2 != 0) {
                uncorrectedString = "0" + uncorrectedString;
            }
            byte[] uncorrectedBytes = HexUtils.fromHex(uncorrectedString);
            if (uncorrectedBytes.length > 1) {
                uncorrectedBytes = HexUtils.reverse(uncorrectedBytes);
            }
            String uncorrectedHexString = HexUtils.toHex(uncorrectedBytes);
            if (uncorrectedHexString.length() < 6) {
                for (int i = uncorrectedHexString.length(); i < 6; i++) {
                    uncorrectedHexString += "0";
                }
            }
            String hexData = "903B00000A" + "0302" + "0000" + "03" + "0000" + uncorrectedHexString + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    final boolean writeLogParticipantId() {
        try {

            String uncorrectedString = "0116"; // participant id
            byte[] uncorrectedBytes = HexUtils.fromHex(uncorrectedString);
            uncorrectedBytes = HexUtils.reverse(uncorrectedBytes);
            String uncorrectedHexString = HexUtils.toHex(uncorrectedBytes);
            String hexData = "903B000009" + "0305" + "0000" + "02" + "0000" + uncorrectedHexString + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes balance + amountLoaded as 4 little-endian bytes; e.g. 10000 + 50000 = 60000 (0xEA60)
     * gives 0000ea60, which is reversed and uppercased to 60EA0000.
     */
    boolean writeLogAmount(int balance, int amountLoaded) {
        try {
            int totalAmount = amountLoaded + balance;
            String uncorrectedString = Integer.toHexString(totalAmount);
            if (uncorrectedString.length() < 8) {
                for (int i = uncorrectedString.length(); i < 8; i++) {
                    uncorrectedString = "0" + uncorrectedString;
                }
            }
            byte[] uncorrectedBytes = HexUtils.fromHex(uncorrectedString);
            uncorrectedBytes = HexUtils.reverse(uncorrectedBytes);
            String uncorrectedHexString = HexUtils.toHex(uncorrectedBytes);
            String hexData = "903B00000B" + "030D" + "0000" + "04" + "0000" + uncorrectedHexString.toUpperCase() + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(hexData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * signature must be 16 hex characters; at load step 2 it is replaced by the server's value
     * before this runs at step 4.
     */
    final boolean writeSignature() {
        try {

            String data = "903D00000F" + "0519" + "0000" + "08" + "0000" + signature + "00";
            byte[] response = isoDep.transceive(HexUtils.fromHex(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // connect to websocket and check balance
    public final void checkBalance(Context context, Tag tag, BalanceListener listener) throws Exception{
        // A TagLostException during the setup reads is reported through onCardDisconnected, and
        // the websocket is still opened afterwards.
        isoDep = IsoDep.get(tag);
        isoDep.connect();
        uid = HexUtils.toHex(tag.getId());

        this.balanceListener = listener;

        try {
            openCard();
            readCardInfo();
            selectAid2();
        }catch(TagLostException tle){
            tle.printStackTrace();
            Crashlytics.logException(tle);
            listener.onCardDisconnected();
        }

        connectWebSocket(context, false);
    }

    // connect to websocket and start top up
    public final void topUp(Context context, Tag tag, TopUpListener listener) throws Exception{
        // Any exception from the setup reads propagates to the caller before the listener is
        // stored or a socket is opened.
        isoDep = IsoDep.get(tag);
        isoDep.connect();
        uid = HexUtils.toHex(tag.getId());

        openCard();
        readCardInfo();
        selectAid2();

        this.topUpListener = listener;

        connectWebSocket(context, true);
    }

    /**
     * Obtains the card MAC first; if that throws, the method returns without opening a socket or
     * calling any listener. isLoading selects between the balance-only and load paths in the
     * callbacks below.
     */
    private void connectWebSocket(Context context, final boolean isLoading){

        disconnected = false;

        String mac;
        try{

            mac = getMac((byte)2);

        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        OkHttpClient client = new OkHttpClient();

        // The card identity headers come from readCardInfo, so this relies on it having run.
        Request.Builder builder = new Request.Builder()
                .url("wss://topup-gateway.example/v1/balance")
                .addHeader("Authorization", "Bearer " + AppSession.getInstance().getToken(context))
                .addHeader("CAN", can)
                .addHeader("UID", uid)
                .addHeader("CardIssuerKeyVersion", cardIssuerKeyVersion)
                .addHeader("TerminalId", AppConfig.terminalId);


        Request request = builder.build();

        final String finalMac = mac;
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public final void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                webSocket.send(finalMac);
            }

            @Override
            public final void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);

                try{
                    // The signed result is discarded here; the balance and counter reads follow in
                    // the same card session.
                    signMessage(text);
                    balanceCentavos = readBalance();

                    csnCounter = readCsn();
                    ptcCounter = readPtc();
                    avcCounter = readAvc();
                    transactionCount = readTnc();
                    signatureKeyVersion = readKeyVersion();
                    signature = readSignature();
                    cardStatus = readCardStatus();
                    lastDebitTransactionDebitOption = readDebitOption();
                    BeepCard.this.purseStatus = readPurseStatus();

                    String purseStatus = BeepCard.this.purseStatus;

                    // The checks run in this order, and each one closes the card and stops: purse
                    // status 00 gives reason 0, an expiry earlier than now gives 1, and a
                    // resulting balance over 1000000 centavos gives 2; e.g. 995000 + 10000 is
                    // rejected.
                    if(isLoading){
                        if(purseStatus.equals("00")){
                            topUpListener.onRejected(0);
                            isoDep.close();
                            return;
                        } else {
                            if (purseExpiry < System.currentTimeMillis()) {
                                topUpListener.onRejected(1);
                                isoDep.close();
                                return;
                            } else {
                                // Converts the order amount to centavos, dropping any fraction
                                // below one centavo; e.g. 100.5 becomes 10050.
                                int amountCents = order.amount.multiply(BigDecimal.valueOf(100)).intValue();
                                if (balanceCentavos + amountCents > 1000000) {
                                    topUpListener.onRejected(2);
                                    isoDep.close();
                                    return;
                                }
                            }
                        }
                    }

                    if(isLoading) {
                        disconnected = false;
                        loadStartMillis = System.currentTimeMillis();
                        // The current balance is sent as a decimal with trailing zeros removed,
                        // e.g. 12345 becomes 123.45 and 10000 becomes 100.
                        BigDecimal amount = BigDecimal.valueOf(balanceCentavos).divide(BigDecimal.valueOf(100));
                        int transactionHeaderAmount = order.amount.multiply(BigDecimal.valueOf(100)).intValue();
                        // Reset so LoadWebSocketListener counts the load socket's messages from 1.
                        step = 0;

                        OkHttpClient client = new OkHttpClient();
                        Request.Builder builder = new Request.Builder()
                                .url("wss://topup-gateway.example/v1/load")
                                .addHeader("Authorization", "Bearer " + AppSession.getInstance().getToken(context))
                                .addHeader("CAN", can)
                                .addHeader("UID", uid)
                                .addHeader("CardIssuerKeyVersion", cardIssuerKeyVersion)
                                .addHeader("SignatureKeyVersion", signatureKeyVersion)
                                .addHeader("CurrentBalance", amount.stripTrailingZeros().toPlainString())
                                .addHeader("TerminalId", AppConfig.terminalId)
                                .addHeader("TransactionId", order.paymentId)
                                .addHeader("LoadAmount", order.amount.toPlainString());


                        Request request = builder.build();

                        // The listener gets the amount in centavos and reuses the fields read
                        // above on this same card object.
                        WebSocketListener listener = new LoadWebSocketListener(BeepCard.this, transactionHeaderAmount);

                        client.newWebSocket(request, listener);
                        client.dispatcher().executorService().shutdown();
                    }else{
                        if(balanceListener != null) {
                            balanceListener.onBalance(balanceCentavos);
                            isoDep.close();
                        }
                    }

                } catch (TagLostException tle) {
                    // disconnected is set before close, so the close callbacks do not also send
                    // onClosed.
                    disconnected = true;
                    tle.printStackTrace();
                    Crashlytics.logException(tle);
                    webSocket.close(1000, "card disconnected");
                    if(balanceListener != null) {
                        balanceListener.onCardDisconnected();
                    }else if(isLoading && topUpListener != null){
                        topUpListener.onCardDisconnected();
                    }

                } catch (Exception e) {
                    // Other errors close the socket and the card and are reported through onClosed.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    disconnected = true;
                    webSocket.close(1000, "card error");
                    try { isoDep.close(); } catch (Exception closeError) { closeError.printStackTrace(); }
                    if (isLoading && topUpListener != null) {
                        topUpListener.onClosed();
                    } else if (!isLoading && balanceListener != null) {
                        balanceListener.onClosed();
                    }
                }
            }

            @Override
            public final void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // Code 1005 means no status code was received and is not reported; for other codes
                // both onClosing and onClosed call onClosed, so a listener may receive it twice on
                // this socket.
                if(!disconnected) {
                    Crashlytics.log("websocket closing, code: " + code + " reason: " + reason);
                    if (code != 1005) {
                        if (isLoading) {
                            if (topUpListener != null) {
                                topUpListener.onClosed();
                            }
                        } else {
                            if (balanceListener != null) {
                                balanceListener.onClosed();
                            }
                        }
                    }
                }
            }

            @Override
            public final void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if(!disconnected) {
                    Crashlytics.log("websocket closed, code: " + code + " reason: " + reason);
                    if(code != 1005){
                        if(isLoading){
                            if(topUpListener != null) {
                                topUpListener.onClosed();
                            }
                        }else{
                            if(balanceListener != null) {
                                balanceListener.onClosed();
                            }
                        }
                    }
                }
            }

            @Override
            public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                t.printStackTrace();


                // A 403 in the failure message rejects a top-up with reason 0 or raises
                // onAuthFailed for a balance check; other failures call onClosed on the balance
                // listener when one is set.
                if(isLoading && topUpListener != null && t.getMessage()!=null && t.getMessage().contains("403")){
                    topUpListener.onRejected(0);
                } else if (balanceListener != null) {
                    if(t.getMessage()!=null && t.getMessage().contains("403")) {
                        balanceListener.onAuthFailed();
                    } else {
                        balanceListener.onClosed();
                    }
                }
            }

        };

        // The socket runs on OkHttp's threads, so every callback above, including the card I/O
        // inside onMessage, runs off the caller's thread.
        client.newWebSocket(request, listener);

    }
}
