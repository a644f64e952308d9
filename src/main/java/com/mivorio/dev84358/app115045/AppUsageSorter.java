/*
 * Scores launchable entries by how recently and heavily their packages appear in a usage history,
 * then sorts them. Each call resets every entry's weight to zero and indexes the entries by
 * package name. It then walks the history from its last record to its first, adding each matching
 * record's weight times a factor that starts at 1 and shrinks by 0.95 after each match.
 */
package com.mivorio.dev84358.app115045;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageSorter
implements ListsCallback {
    final PlaylistBase registry;
    /**
     * Package name to entry for the current call, rebuilt on each load. If two entries share a
     * package, only the later one gets weight.
     */
    private final Map weightsByPackage;

    private AppUsageSorter(PlaylistBase playlistBase) {
        this.registry = playlistBase;
        this.weightsByPackage = new HashMap();
    }

    AppUsageSorter(PlaylistBase playlistBase, byte b) {
        this(playlistBase);
    }

    @Override
    public final void onListsLoaded(List list, List list2) {
        float f = 1.0f;
        Map map = this.weightsByPackage;
        map.clear();
        int n = list.size();
        int n2 = 0;
        while (n2 < n) {
            WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)list.get(n2);
            weightedResolveInfo.weight = 0.0f;
            map.put(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo);
            ++n2;
        }
        n = list2.size() - 1;
        while (n >= 0) {
            ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight)list2.get(n);
            WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)map.get(activityTimeWeight.activity.getPackageName());
            if (weightedResolveInfo != null) {
                // Three matching records of weight 1, read from the end, add 1 + 0.95 + 0.9025 in
                // turn. Records with no matching entry leave the factor unchanged.
                weightedResolveInfo.weight += activityTimeWeight.weight * f;
                f *= 0.95f;
            }
            --n;
        }
        Collections.sort(list);
    }
}
