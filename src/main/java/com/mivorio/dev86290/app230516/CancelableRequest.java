/*
 * Adds no methods; it only gives cancelable requests a type of their own.
 */
package com.mivorio.dev86290.app230516;

public interface CancelableRequest extends Cancelable {
}
