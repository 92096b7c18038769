/*
 * Marker interface: it adds nothing to JsonSerializable, so implementers need only its methods.
 */
package app.core;

import data.converters.JsonSerializable;

public interface NetworkStateListener extends JsonSerializable {
}
