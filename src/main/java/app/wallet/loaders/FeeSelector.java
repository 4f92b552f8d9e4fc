/*
 * Zip combiner for FeeLoader that drops the quote-refresh flag and passes the fee Order through.
 */
package app.wallet.loaders;

import app.balance.Order;

import io.reactivex.functions.BiFunction;

public final class FeeSelector implements BiFunction {
  public static final FeeSelector INSTANCE = new FeeSelector();

  private FeeSelector() {}

  @Override
  public final Object apply(Object quotesRefreshed, Object fee) {
    return (Order) fee;
  }
}
