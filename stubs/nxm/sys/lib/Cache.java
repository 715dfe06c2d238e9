// Stand-in for the host framework's class nxm.sys.lib.Cache: holds only the members this code base calls.
package nxm.sys.lib;

/**
 * Every constructor and method here throws UnsupportedOperationException, so creating a Cache
 * fails at once, unlike the framework's class, which builds a working cache.
 */
public class Cache {
  public Cache(int maxSize) { throw new UnsupportedOperationException(); }
  public Cache(int type, int maxSize) { throw new UnsupportedOperationException(); }
  public Cache(int type, int maxSize, double maxAge) { throw new UnsupportedOperationException(); }
  public Cache(String type, int maxSize) { throw new UnsupportedOperationException(); }
  public Cache(String type, int maxSize, double maxAge) { throw new UnsupportedOperationException(); }
  public Object get(Object key) { throw new UnsupportedOperationException(); }
  public Object get(Object key, boolean refresh) { throw new UnsupportedOperationException(); }
  public Object peek(Object key) { throw new UnsupportedOperationException(); }
  public Object peek(Object key, boolean refresh) { throw new UnsupportedOperationException(); }
  public void put(Object key, Object value) { throw new UnsupportedOperationException(); }
  public void remove(Object key) { throw new UnsupportedOperationException(); }
  public void clear() { throw new UnsupportedOperationException(); }
  public int size() { throw new UnsupportedOperationException(); }
  public int getCacheType() { throw new UnsupportedOperationException(); }
  public String getCacheTypeName() { throw new UnsupportedOperationException(); }
  public int getMaxSize() { throw new UnsupportedOperationException(); }
  public void setMaxSize(int maxSize) { throw new UnsupportedOperationException(); }
  public double getMaxAge() { throw new UnsupportedOperationException(); }
  public void setMaxAge(double maxAge) { throw new UnsupportedOperationException(); }
  public Table getStats() { throw new UnsupportedOperationException(); }
}
