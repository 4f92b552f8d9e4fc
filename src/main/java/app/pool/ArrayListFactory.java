/*
 * Supplies a new empty ArrayList whenever a pool has no spare instance.
 */
package app.pool;

import java.util.ArrayList;

public class ArrayListFactory implements Pools.Factory {
  @Override
  public Object create() {
    return new ArrayList<>();
  }
}
