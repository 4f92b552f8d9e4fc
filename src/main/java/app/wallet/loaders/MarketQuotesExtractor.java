package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;

import j.e.n.f_2;

public class MarketQuotesExtractor implements f_2 {
  public MarketQuotesExtractor(FeeLoader feeSourceAyy) {}

  @Override
  public Object apply(Object it) {
    return ((MarketQuotesWrapper) it).getQuotes();
  }
}
