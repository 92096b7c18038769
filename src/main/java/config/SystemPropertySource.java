/*
 * Looks a key up in JVM system properties and, only when it is absent there, in the optional
 * fallback source; returns null when neither has it.
 */
package config;

public class SystemPropertySource implements PropertySource {

  private PropertySource fallback;

  public SystemPropertySource() {
    this(null);
  }

  public SystemPropertySource(PropertySource fallback) {
    this.fallback = fallback;
  }

  /**
   * Returns a value, or null.
   */
  @Override
  public String lookup(String key) {

    String val = System.getProperty(key);
    if (val != null) {
      return val;
    }
    if (fallback != null) {
      return fallback.lookup(key);
    }

    return null;
  }
}
