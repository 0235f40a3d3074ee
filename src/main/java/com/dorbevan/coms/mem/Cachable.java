/*
 * Marker interface: it adds no methods. Its only effect is to require that any implementing type
 * also be Serializable.
 */
package com.dorbevan.coms.mem;

import java.io.Serializable;

public interface Cachable extends Serializable {
}
