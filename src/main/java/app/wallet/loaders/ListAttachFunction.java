package app.wallet.loaders;

import app.coin.model.Coin;

import j.e.n.f_2;

import java.util.List;

/**
 * Binds a coin so that a quote history list can be applied to it through applyQuotesHistory.
 */
public final class ListAttachFunction implements f_2 {
  private final Coin target;

  public ListAttachFunction(Coin targetAyy) {
    target = targetAyy;
  }

  @Override
  public final Object apply(Object it) {
    return CoinListLoader.applyQuotesHistory(target, (List)it);
  }
}
