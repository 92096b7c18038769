package config;

import java.util.Map;

/**
 * The order is fixed at construction; a null map simply defers to system properties.
 */
public class DefaultPropertySource extends ChainedPropertySource {

  public DefaultPropertySource(Map map) {

    // Sources added last are asked first: the map, then system properties,
    // then environment variables

    addSource(new EnvironmentPropertySource());
    addSource(new SystemPropertySource());
    addSource(new MapPropertySource(map));
  }
}
