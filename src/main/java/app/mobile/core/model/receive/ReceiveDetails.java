package app.mobile.core.model.receive;

import app.balance.Amount;

/**
 * What the receive screen shows about incoming transfers (BTC and PBTC): the incoming fee (fee),
 * what arrives after it (total) and their currency, as the view's fee note reads them.
 */
public class ReceiveDetails extends Amount {
}
