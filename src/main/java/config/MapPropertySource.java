/*
 * Reads a key from a map and returns the value's toString(). A null map or a missing value defers
 * to the optional fallback, and the result is null when there is none.
 */
package config;

import java.util.Map;

public class MapPropertySource implements PropertySource {

  private PropertySource fallback;
  private Map map;

  public MapPropertySource(Map map) {
    this(map, null);
  }

  public MapPropertySource(Map map, PropertySource fallback) {
    this.fallback = fallback;
    this.map = map;
  }

  /**
   * Returns a value, or null.
   */
  @Override
  public String lookup(String key) {

    Object val = map != null ? map.get(key) : null;
    if (val != null) {
      return val.toString();
    }

    if (this.fallback != null) {
      return this.fallback.lookup(key);
    }

    return null;
  }
}
