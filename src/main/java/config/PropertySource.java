package config;

/**
 * A source of string settings; a null lookup result means this source has no value for the key.
 */
public interface PropertySource {

  /**
   * Returns a value, or null.
   */
  String lookup(String key);
}
