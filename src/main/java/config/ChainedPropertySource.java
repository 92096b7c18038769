/*
 * Asks a stack of property sources in turn and returns the first non-null value.
 */
package config;

import java.util.Stack;

public class ChainedPropertySource implements PropertySource {

  private Stack<PropertySource> sources = new Stack<PropertySource>();

  public void addSource(PropertySource source) {
    this.sources.push(source);
  }

  /**
   * Returns a value, or null.
   */
  @Override
  public String lookup(String key) {

    // Walks down from the last added source, so a later source overrides an earlier one; with no
    // sources the result is null.
    for (int i = sources.size(); --i >= 0; ) {
      PropertySource source = sources.get(i);

      String val = source.lookup(key);
      if (val != null) {
        return val;
      }
    }

    return null;
  }
}
