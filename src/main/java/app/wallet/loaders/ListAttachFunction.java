/*
 * Map function bound to one coin; each quote-history list goes through applyQuotesHistory, which
 * mutates and returns that coin.
 */
package app.wallet.loaders;

import app.coin.model.Coin;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListAttachFunction implements Function {
  private final Coin target;

  public ListAttachFunction(Coin target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object it) {
    return CoinListLoader.applyQuotesHistory(target, (List)it);
  }
}
