/*
 * Adds nothing to SimpleScreen; it is a final, concrete subclass that keeps all of SimpleScreen's
 * behaviour.
 */
package com.mivorio.dev86290.app230516;

public final class DefaultPage extends SimpleScreen {
}
