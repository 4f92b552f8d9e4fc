/*
 * Runs the card side of a top-up as a nine-message exchange over the load websocket, using the
 * BeepCard it was given for all card I/O and shared state. The card's step field counts incoming
 * messages and picks the action: signing server data, re-reading counters and log fields, building
 * the header and trailer, writing transaction records, crediting the purse and committing. Each
 * step answers with one message, so the order of server messages sets the order of card writes.
 * Card loss sets the card's disconnected flag and raises onCardDisconnected; other errors close
 * the socket as a client error.
 */
package com.braletix.asia.coinslibrary.beep;

import android.nfc.TagLostException;

import com.braletix.asia.coinslibrary.utils.HexUtils;
import com.crashlytics.android.Crashlytics;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * WebSocket listener responsible for handling card signing and updating during load
 * Calls the topUpListener interface callbacks in the card class
 */

final class LoadWebSocketListener extends WebSocketListener{

    final BeepCard card;
    /**
     * Load amount in centavos, used for every amount written and for the credit at step 8.
     */
    final int amount;
    /**
     * Stops onClosing and onClosed from both reporting onClosed for the same close.
     */
    private boolean closeNotified;

    LoadWebSocketListener(BeepCard card, int amount){

        super();

        this.card = card;
        this.amount = amount;

    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        try{
            // The first message is the card's MAC for index 2, as on the balance socket.
            webSocket.send(card.getMac((byte)2));
        }catch(TagLostException tle){
            card.disconnected = true;
            tle.printStackTrace();
            Crashlytics.logException(tle);
            webSocket.close(1000, "card disconnected");
            if(card.topUpListener != null){
                card.topUpListener.onCardDisconnected();
            }
        }catch(Exception e){
            // No listener is called here; the close that follows reports onClosed through the
            // close callbacks.
            e.printStackTrace();
            Crashlytics.logException(e);
            webSocket.close(1000, "client error");
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);


        try{
            // Incremented before the switch, so a message that throws still advances the step;
            // numbers above 9 match no case and are ignored.
            card.step++;
            switch(card.step){
                case 1:
                    // Re-reads the counters and captures the last-transaction fields that
                    // buildTrailer needs, then answers with the header built from the next counter
                    // values.
                    String mac = card.signMessage(text);
                    card.csnCounter = card.readCsn();
                    card.ptcCounter = card.readPtc();
                    card.avcCounter = card.readAvc();
                    card.transactionCount = card.readTnc();
                    card.signatureKeyVersion = card.readKeyVersion();
                    card.signature = card.readSignature();
                    card.cardStatus = card.readCardStatus();
                    card.lastDebitTransactionDebitOption = card.readDebitOption();
                    card.purseStatus = card.readPurseStatus();

                    card.lastTransactionTypeHex = card.readLastTransactionType();
                    card.lastTransactionAmountHex = card.readLastTransactionAmount();
                    card.lastTransactionDateHex = card.readLastTransactionDate();
                    card.lastTransactionPIDHex = card.readPid();
                    card.lastTransactionMopAcquirerIdHex = card.readMopId();
                    card.lastTransactionDebitOptionHex = card.readLastTransactionDebitOption();
                    card.lastTransactionSignedCertificate = card.readSignature();

                    webSocket.send(card.buildHeader());

                    break;
                case 2:
                    // The reply carries the new signature in characters 2 to 17 (8 bytes) and
                    // epoch seconds in hex from character 18 onward; Long.valueOf throws on a
                    // non-hex tail.
                    card.signature = text.substring(2, 18);
                    card.secondsEpoch = Long.valueOf(text.substring(18), 16);

                    webSocket.send(card.buildTrailer());
                    break;
                case 3:
                    // The whole message is kept as the SAM id written at step 4.
                    card.msamId = text;
                    mac = card.getMac((byte)6);
                    webSocket.send(mac);
                    break;
                case 4:
                    card.signMessage(text);

                    // Each write helper catches its own exceptions and returns false, and these
                    // results are not read, so a lost tag inside one of them does not reach the
                    // TagLostException handler; writeCsn, writePtc and writeAvc increment the
                    // counters as they write.
                    card.writeCsn();
                    card.writePtc();
                    card.writeAvc();

                    card.writeTransactionHeaderType();
                    card.writeTransactionHeaderAmount(amount);
                    card.writeTransactionHeaderDate(card.secondsEpoch);
                    card.writeParticipantId();
                    card.writeMopAcquirer();
                    card.writeDebitOption("FF");
                    card.writeTransactionHeader(amount, card.secondsEpoch);
                    card.writeTransactionTrailer();

                    card.writeSamId();

                    card.writePlhType();
                    card.writePlhAmount(amount);
                    card.writePlhTime(card.secondsEpoch);

                    card.writeTransactionUserData();

                    card.writeSignature();

                    mac = card.getMac((byte)5);
                    webSocket.send(mac);
                    break;
                case 5:
                    card.signMessage(text);

                    // Writes the log record using the ptc incremented at step 4 and the total of
                    // balance and amount.
                    card.writeLastTransactionDate(card.secondsEpoch);

                    card.writeTlMessageType("0210");
                    card.writeTlPtc();

                    card.writeLogParticipantId();

                    card.writeLogAmount(card.balanceCentavos, amount);

                    mac = card.getMac((byte)10);

                    webSocket.send(mac);
                    break;
                case 6:
                    mac = card.signMessage(text);
                    // The balance is read after the record writes but before the credit at step 8,
                    // so onComplete later adds the amount to it.
                    card.balanceCentavos = card.readBalance();

                    webSocket.send(mac);
                    break;
                case 7:
                    // balanceCmac was refreshed by the readBalance call at step 6.
                    webSocket.send(card.balanceCmac);

                    break;
                case 8:
                    // The amount goes out as 4 little-endian bytes padded on the right, e.g. 50000
                    // (0xC350) becomes 50c30000; with the leading 04 and the first 16 characters
                    // of the server message the payload is 13 bytes, matching length byte 0x0D.
                    String addBalanceString = Integer.toHexString(amount);
                    String addBalanceStringCorrected;
                    if (addBalanceString.length() % 2 != 0) {
                        addBalanceString = "0" + addBalanceString;
                    }
                    byte[] addBalanceBytes = HexUtils.fromHex(addBalanceString);
                    if (addBalanceBytes.length > 1) {
                        addBalanceBytes = HexUtils.reverse(addBalanceBytes);
                    }
                    addBalanceStringCorrected = HexUtils.toHex(addBalanceBytes);
                    if (addBalanceStringCorrected.length() < 8) {
                        for (int i = addBalanceStringCorrected.length(); i < 8; i++) {
                            addBalanceStringCorrected += "0";
                        }
                    }
                    String storedValueTransaction = "04" + addBalanceStringCorrected + text.substring(0, 16);
                    byte[] writeValuePurseResp = card.isoDep.transceive(HexUtils.fromHex("900C00000D" + storedValueTransaction + "00"));
                    String writeValuePurseRespString = HexUtils.toHex(writeValuePurseResp).substring(0, 16);
                    webSocket.send(writeValuePurseRespString);

                    if(card.topUpListener != null){
                        card.topUpListener.onLoadWritten();
                    }

                    break;
                case 9:
                    // Returns the first 8 response bytes to the server before closing the card;
                    // onComplete receives the amount and the step 6 balance plus the amount.
                    byte[] commitResponse = card.isoDep.transceive(HexUtils.fromHex("90C7000000"));
                    String commitResponseString = HexUtils.toHex(commitResponse).substring(0, 16);

                    webSocket.send(commitResponseString);
                    card.isoDep.close();
                    if(card.topUpListener != null) {
                        card.topUpListener.onFinished();
                        card.topUpListener.onComplete(amount, card.balanceCentavos + amount);
                    }
                    break;
            }

        }catch(TagLostException tle){
            // Setting disconnected first keeps the close callbacks from also sending onClosed.
            card.disconnected = true;
            tle.printStackTrace();
            webSocket.close(1000, "card disconnected");
            if(card.topUpListener != null){
                card.topUpListener.onCardDisconnected();
            }

        }catch(Exception e){
            // Closing with code 1000 lets onClosing or onClosed report onClosed once.
            e.printStackTrace();
            webSocket.close(1000, "client error");
        }
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        if(!card.disconnected) {
            Crashlytics.log("websocket closing, code: " + code + " reason: " + reason);
            // 1005 is the WebSocket code for a close without a status and is not reported.
            if(code != 1005){
                if(card.topUpListener != null && !closeNotified){
                    closeNotified = true;
                    card.topUpListener.onClosed();
                }
            }
        }
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        if(!card.disconnected) {
            Crashlytics.log("websocket closed, code: " + code + " reason: " + reason);
            if(code != 1005){
                if(card.topUpListener != null && !closeNotified){
                    closeNotified = true;
                    card.topUpListener.onClosed();
                }
            }
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Crashlytics.log("websocket failure");

        // A 403 in the failure message is reported as rejection reason 0 and any other failure as
        // onClosed, without checking closeNotified.
        if(card.topUpListener != null){
            if(t.getMessage() != null && t.getMessage().contains("403")) {
                card.topUpListener.onRejected(0);
            }else{
                card.topUpListener.onClosed();
            }
        }
    }
}
