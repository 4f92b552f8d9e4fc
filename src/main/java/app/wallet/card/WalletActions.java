/*
 * Wallet card actions; the default send() and receive() simply delegate to openSend() and
 * openReceive().
 */
package app.wallet.card;

public abstract interface WalletActions
  extends WalletCard
{
  public abstract void openSend();
  
  public abstract void openReceive();

  default void send() {
    openSend();
  }

  default void receive() {
    openReceive();
  }
}
