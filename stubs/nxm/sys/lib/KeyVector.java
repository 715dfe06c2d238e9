// Stand-in for the host framework's class nxm.sys.lib.KeyVector: holds only the members this code base calls.
package nxm.sys.lib;

/**
 * Every member, the constructor included, throws UnsupportedOperationException in this stub, so no
 * KeyVector can be built or used here, unlike the host framework's class, whose constructor and
 * methods do their work.
 */
public class KeyVector {
  public KeyVector() { throw new UnsupportedOperationException(); }
  public KeyVector copy() { throw new UnsupportedOperationException(); }
  public int size() { throw new UnsupportedOperationException(); }
  public int getSize() { throw new UnsupportedOperationException(); }
  public void clear() { throw new UnsupportedOperationException(); }
  public void add(String key, Object value) { throw new UnsupportedOperationException(); }
  public void put(String key, Object value) { throw new UnsupportedOperationException(); }
  public void put(int index, String key, Object value) { throw new UnsupportedOperationException(); }
  public void set(String key, Object value) { throw new UnsupportedOperationException(); }
  public void set(int index, String key, Object value) { throw new UnsupportedOperationException(); }
  public void setKey(String key, Object value) { throw new UnsupportedOperationException(); }
  public Object get(String key) { throw new UnsupportedOperationException(); }
  public Object get(int index) { throw new UnsupportedOperationException(); }
  public String getS(String key) { throw new UnsupportedOperationException(); }
  public String getKey(int index) { throw new UnsupportedOperationException(); }
  public Object getKey(String key) { throw new UnsupportedOperationException(); }
  public String[] getKeys() { throw new UnsupportedOperationException(); }
  public String getKeyList() { throw new UnsupportedOperationException(); }
  public String getKeyList(int start, int end) { throw new UnsupportedOperationException(); }
  public int find(String key) { throw new UnsupportedOperationException(); }
  public int findKey(String key) { throw new UnsupportedOperationException(); }
  public int findValue(Object value) { throw new UnsupportedOperationException(); }
  public void remove(String key) { throw new UnsupportedOperationException(); }
  public void rename(String oldKey, String newKey) { throw new UnsupportedOperationException(); }
  public void merge(KeyVector kv) { throw new UnsupportedOperationException(); }
  public void merge(Table table) { throw new UnsupportedOperationException(); }
  public void sortByKey(boolean reverse) { throw new UnsupportedOperationException(); }
}
