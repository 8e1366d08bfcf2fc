package com.mivorio.dev86290.app230516;

/**
 * Base of the plain pages such as DefaultPage.
 */
public class SimpleScreen {
}
