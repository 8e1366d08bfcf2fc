package com.mivorio.dev86290.app230516;

/**
 * Edge of the parent a banner leaves by when it slides away.
 */
public enum ExitEdge {
	UP,
	DOWN
}
