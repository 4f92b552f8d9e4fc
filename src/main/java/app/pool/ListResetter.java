/*
 * Empties a pooled List on release so the next acquire starts with no elements.
 */
package app.pool;

import java.util.List;

public class ListResetter implements Pools.Resetter {
  @Override
  public void reset(Object instance) {
    ((List) instance).clear();
  }
}
