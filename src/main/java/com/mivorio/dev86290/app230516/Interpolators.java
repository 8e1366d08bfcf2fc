/*
 * Cubic ease-out curve scaled to c over duration d.
 */
package com.mivorio.dev86290.app230516;

public final class Interpolators {
	public static float easeOutCubic(float t, float c,float d) {
       // Computes c*(1-(1-t/d)^3): t=0 gives 0, t=d/2 gives 0.875c and t=d gives c.
       return c*((t=t/d-1)*t*t + 1) + 0f;
    }
}
