/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ResolverList, and orders entries
 * by weight with the heaviest first. Equality and hashing use only the weight, so entries for
 * different ResolveInfo objects with equal weights are equal.
 */
package com.mivorio.dev86290.app230516;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolver implements Comparable {

  final ResolverList owner;

  public final ResolveInfo resolveInfo;
  public float weight;

  public WeightedResolver(ResolverList ownerList, ResolveInfo resolveInfo) {
    this.owner = ownerList;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public final int compareTo(Object another) {
    // For non-negative floats the raw bits rise with the value, so for weights 2.0 and 1.0 the 2.0
    // entry gets a negative result and sorts first.
    return Float.floatToIntBits(((WeightedResolver)another).weight) - Float.floatToIntBits(this.weight);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    WeightedResolver other = (WeightedResolver)obj;
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
      return false;
    return true;
  }

  @Override
  public final int hashCode() {
    return 31 + Float.floatToIntBits(weight);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("resolveInfo:").append(resolveInfo.toString());
    sb.append("; ");
    // BigDecimal shows the float's exact binary value, so 0.1f prints as
    // 0.100000001490116119384765625.
    sb.append("weight:").append(new BigDecimal(weight));
    sb.append("]");
    return sb.toString();
  }

}
