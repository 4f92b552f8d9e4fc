/*
 * combineLatest function bound to one coin; it pairs the coin's quote history with its latest
 * quote through applyLatestQuote, which mutates and returns that coin.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import app.coin.model.Coin;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class QuoteCombiner implements BiFunction {
  private final Coin target;

  public QuoteCombiner(Coin target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object quotes, Object latest) {
    return CoinListLoader.applyLatestQuote(target, (List)quotes, (Quote)latest);
  }
}
