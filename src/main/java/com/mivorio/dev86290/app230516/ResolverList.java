package com.mivorio.dev86290.app230516;

/**
 * Owner of a list of WeightedResolvers, which PackageWeightSorter orders by the usage history.
 */
final class ResolverList {
}
