/*
 * On each list update, resets every resolver's weight to zero and indexes the resolvers by package
 * name in a map that is reused between calls. It then adds usage weights from the priority list
 * and sorts the resolvers in place by their own ordering.
 */
package com.mivorio.dev86290.app230516;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageWeightSorter implements ListsUpdateListener {

    private final Map resolversByPackage;
    final ResolverList source;

    private PackageWeightSorter(ResolverList source) {
        this.source = source;
        resolversByPackage = new HashMap();
    }

    /**
     * The byte argument is ignored; only the constructor signature differs.
     */
    PackageWeightSorter(ResolverList source, byte unused) {
        this(source);
    }

    @Override
    public final void onListsUpdated(List resolvers, List usagePriorityList) {

        final Map resolversByPackage = this.resolversByPackage;
        resolversByPackage.clear();
        final int resolverCount = resolvers.size();
        for(int i = 0; i < resolverCount; i++) {
            final WeightedResolver resolver =
                    (WeightedResolver) resolvers.get(i);
            resolver.weight = 0;
            // If two resolvers share a package, the later one replaces the earlier in the map, so
            // only it receives usage weight.
            resolversByPackage.put(resolver.resolveInfo.activityInfo.packageName, resolver);
        }

        float boostWeight = 1.f;
        // Walks from the end with a boost that decays only on matches: the first match adds
        // weight×1, the next weight×0.95, then weight×0.9025. Entries with no resolver leave the
        // boost unchanged.
        for(int i = usagePriorityList.size() - 1; i >= 0; i--) {
            final ResolverEntry entry =
                    (ResolverEntry) usagePriorityList.get(i);
            final String packageName = entry.component.getPackageName();
            final WeightedResolver resolver =
                    (WeightedResolver) resolversByPackage.get(packageName);
            if(resolver != null) {
                resolver.weight += entry.weight * boostWeight;
                boostWeight *= 0.95f;
            }
        }

        Collections.sort(resolvers);
    }
}
