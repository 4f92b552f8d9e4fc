/*
 * Each connect method starts its own Thread and runs one BeepCard operation there, passing
 * BeepCard's listener events on to the screen's callback methods. A one-element boolean array,
 * local to each run, works as a latch so that final events and exceptions reach the callback only
 * once. Progress events bypass that latch. connectWithBalanceCallback reads loadRequest on the
 * calling thread, so the field must be set before that call.
 */
package app.nfc.card;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.TagLostException;

import com.braletix.asia.coinslibrary.beep.BeepCard;
import com.braletix.asia.coinslibrary.beep.BeepTopUpOrder;

/**
 * One tapped Beep card as BeepActivity uses it: a balance read or a load of loadRequest, each run
 * through BeepCard on a background thread (card I/O blocks), its results handed to the screen's
 * callbacks, which post to the UI thread themselves. Each callback set reports one final result.
 */
public class NfcCardSession {

    /** The top-up that the next connectWithBalanceCallback writes to the card. */
    public PaymentRequest loadRequest;

    /**
     * Final outcomes of a balance read; at most one of them is called per
     * connectWithResultCallback.
     */
    public interface ResultCallback {
        void onBalanceRead(int balance);
        void onBalanceError(String message);
    }

    /**
     * onTopUpSuccess, onCardDisconnected, onBlacklisted and onTopUpError are final, and at most
     * one of them fires per load. onLastCmacReceived and onCommitSuccessful report progress and
     * are not latched.
     */
    public interface BalanceCallback {
        void onTopUpSuccess(int topUpValue, int newBalanceValue);
        void onCommitSuccessful();
        void onLastCmacReceived();
        void onCardDisconnected();
        /** cause 1: the purse has expired; 0: the purse is blocked. */
        void onBlacklisted(int cause);
        void onTopUpError(String message);
    }

    /** Reads the card's balance in centavos. */
    public void connectWithResultCallback(final Context context, final Tag tag, final ResultCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An array so the anonymous listener can flip the flag. Once onBalance has
                // reported, a later onClosed or a thrown exception is dropped.
                final boolean[] done = {false};
                try {
                    new BeepCard().checkBalance(context, tag, new BeepCard.BalanceListener() {
                        @Override
                        public void onBalance(int centavos) {
                            if (!done[0]) {
                                done[0] = true;
                                callback.onBalanceRead(centavos);
                            }
                        }

                        @Override
                        public void onCardDisconnected() {
                            fail("card disconnected");
                        }

                        @Override
                        public void onClosed() {
                            fail("connection closed");
                        }

                        @Override
                        public void onAuthFailed() {
                            fail("not authorized");
                        }

                        // Shared by the three failure events, each of which passes its own
                        // message.
                        private void fail(String message) {
                            if (!done[0]) {
                                done[0] = true;
                                callback.onBalanceError(message);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!done[0]) {
                        done[0] = true;
                        // An exception raised after a listener has already reported is only
                        // printed and never reaches the callback.
                        callback.onBalanceError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /** Loads loadRequest (amount and the Beep payment id in orderId) onto the card. */
    public void connectWithBalanceCallback(final Context context, final Tag tag, final BalanceCallback callback) {

        // The card and its order are built on the calling thread, so a null loadRequest throws
        // NullPointerException here rather than inside the worker thread.
        final BeepCard card = new BeepCard();
        card.order = new BeepTopUpOrder(loadRequest.amount);
        card.order.paymentId = loadRequest.orderId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean[] done = {false};
                try {
                    card.topUp(context, tag, new BeepCard.TopUpListener() {
                        @Override
                        public void onLoadWritten() {
                            // Not guarded by the latch, so this reaches the screen even after a
                            // final result.
                            callback.onLastCmacReceived();
                        }

                        @Override
                        public void onRejected(int reason) {
                            // Only the first final event counts; a rejection after success,
                            // disconnection or close is ignored.
                            if (done[0]) {
                                return;
                            }
                            done[0] = true;
                            // Reason 2: the load would take the balance past the card's limit.
                            if (reason == 2) {
                                callback.onTopUpError("balance limit exceeded");
                            } else {
                                // Any other reason code goes to onBlacklisted unchanged, where 1
                                // means an expired purse and 0 a blocked one.
                                callback.onBlacklisted(reason);
                            }
                        }

                        @Override
                        public void onFinished() {
                            // Like onLoadWritten, this is passed on without the latch.
                            callback.onCommitSuccessful();
                        }

                        @Override
                        public void onCardDisconnected() {
                            if (!done[0]) {
                                done[0] = true;
                                callback.onCardDisconnected();
                            }
                        }

                        @Override
                        public void onComplete(int balanceCentavoBefore, int balanceCentavoAfter) {
                            if (!done[0]) {
                                done[0] = true;
                                // BeepCard passes the loaded amount first, then the new balance.
                                callback.onTopUpSuccess(balanceCentavoBefore, balanceCentavoAfter);
                            }
                        }

                        @Override
                        public void onClosed() {
                            if (!done[0]) {
                                done[0] = true;
                                callback.onTopUpError("connection closed");
                            }
                        }
                    });
                } catch (TagLostException e) {
                    e.printStackTrace();
                    // A lost tag is reported through onCardDisconnected, the same as the
                    // listener's disconnection event, rather than as a top-up error.
                    if (!done[0]) {
                        done[0] = true;
                        callback.onCardDisconnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!done[0]) {
                        done[0] = true;
                        // getMessage may return null, and that null is passed on as the error
                        // text.
                        callback.onTopUpError(e.getMessage());
                    }
                }
            }
        }).start();
    }
}
