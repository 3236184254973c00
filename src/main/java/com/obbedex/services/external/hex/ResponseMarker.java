/*
 * Empty generic interface; implementing it adds a type but no behavior.
 */
package com.obbedex.services.external.hex;

public interface ResponseMarker<T> {
}
