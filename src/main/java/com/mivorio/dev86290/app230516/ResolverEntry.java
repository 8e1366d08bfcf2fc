/*
 * Immutable pair of a chosen component and its weight; both fields are final and set only by the
 * constructor.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;

/**
 * One entry of the usage history: the activity that was chosen and the weight of that choice.
 */
final class ResolverEntry {
  final ComponentName component;
  final float weight;

  ResolverEntry(ComponentName component, float weight) {
    this.component = component;
    this.weight = weight;
  }
}
