/*
 * Pulls the quote list out of a MarketQuotesWrapper; the FeeLoader constructor argument is
 * ignored.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;

import io.reactivex.functions.Function;

public class MarketQuotesExtractor implements Function {
  public MarketQuotesExtractor(FeeLoader loader) {}

  @Override
  public Object apply(Object it) {
    return ((MarketQuotesWrapper) it).getQuotes();
  }
}
