/*
 * Cancellation contract with the same signature as Future.cancel.
 */
package com.mivorio.dev86290.app230516;

public interface Cancelable {
  boolean cancel(boolean mayInterruptIfRunning);
}
