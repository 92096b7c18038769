/*
 * Looks a key up in the process environment and, only when it is absent there, in the optional
 * fallback source; returns null when neither has it.
 */
package config;

public class EnvironmentPropertySource implements PropertySource {

  private PropertySource fallback;

  public EnvironmentPropertySource() {
    this(null);
  }

  public EnvironmentPropertySource(PropertySource fallback) {
    this.fallback = fallback;
  }

  /**
   * Returns a value, or null.
   */
  @Override
  public String lookup(String key) {

    String val = System.getenv(key);
    if (val != null) {
      return val;
    }
    if (fallback != null) {
      return fallback.lookup(key);
    }

    return null;
  }

}
