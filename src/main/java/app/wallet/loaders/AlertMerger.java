package app.wallet.loaders;

import j.e.n.b_2;

import java.util.List;

/**
 * Adapter that passes the coin list and the alert list to AlertsLoader.mergeAlerts.
 */
public final class AlertMerger implements b_2 {
  public static final AlertMerger INSTANCE = new AlertMerger();

  private AlertMerger() {}

  @Override
  public final Object apply(Object l, Object alerts) {
    return AlertsLoader.mergeAlerts((List)l, (List)alerts);
  }
}
