package app.wallet.loaders;

import app.balance.Order;

import j.e.n.b_2;

/**
 * Discards the first value and returns the second as an Order, so only the fee result survives.
 */
public final class FeeSelector implements b_2 {
  public static final FeeSelector INSTANCE = new FeeSelector();

  private FeeSelector() {}

  @Override
  public final Object apply(Object isCodirectAyy, Object baseAyy) {
    return (Order) baseAyy;
  }
}
