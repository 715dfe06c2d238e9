// Stand-in for the host framework's class nxm.sys.inc.MapKBT: holds only the members this code base calls.
package nxm.sys.inc;

import java.util.ArrayList;
import java.util.Map;

/** A map of String keys with typed getters. */
public interface MapKBT extends Map<String, Object> {
  /**
   * Every static helper in this stub throws UnsupportedOperationException, so code that creates,
   * wraps or searches a map through these helpers fails at run time. Only the abstract getters can
   * be supplied by an implementing class.
   */
  static MapKBT newMap() { throw new UnsupportedOperationException(); }
  static MapKBT wrapMap(Object map) { throw new UnsupportedOperationException(); }
  static MapKBT toMap(KeyValuePair<?>... pairs) { throw new UnsupportedOperationException(); }
  static MapKBT toMap(Iterable<KeyValuePair<?>> pairs) { throw new UnsupportedOperationException(); }
  static ArrayList<Map> getSubMapsWithKey(Map<String, Object> map, String key) { throw new UnsupportedOperationException(); }

  Object getO(String key);
  Object getO(String key, Object def);
  String getS(String key);
  String getS(String key, String def);
  byte getB(String key);
  byte getB(String key, byte def);
  Byte getB(String key, Byte def);
  short getI(String key);
  short getI(String key, short def);
  Short getI(String key, Short def);
  int getL(String key);
  int getL(String key, int def);
  Integer getL(String key, Integer def);
  long getX(String key);
  long getX(String key, long def);
  Long getX(String key, Long def);
  float getF(String key);
  float getF(String key, float def);
  Float getF(String key, Float def);
  double getD(String key);
  double getD(String key, double def);
  Double getD(String key, Double def);
  Number getN(String key);
  Number getN(String key, Number def);
  boolean getZ(String key);
  boolean getZ(String key, boolean def);
  Boolean getZ(String key, Boolean def);
  boolean getState(String key);
  boolean getState(String key, boolean def);
  Boolean getState(String key, Boolean def);
  boolean getNoState(String key);
  boolean getNoState(String key, boolean def);
  String getKey(String key);
  String[] getKeys(Filter filter);
  String getKeyList(Filter filter);
  int getSize();
}
