/*
 * Tracks whether a pooled object is out. SimplePool sets ReleaseState's volatile flag, and release
 * throws if the flag is already set but never sets it.
 */
package app.pool;

public abstract class Releasable {

  private Releasable() {}

  public abstract void release();

  public static class ReleaseState extends Releasable {
    public volatile boolean released;
    public ReleaseState() {
      super();
    }
    @Override
    public void release() {
      if (released) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
