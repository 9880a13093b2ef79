/*
 * Orders path strings so one preferred path comes first and the rest follow String natural order.
 */
package com.dradanex.views.home;

import android.text.TextUtils;

import java.util.Comparator;

final class PathFirstComparator implements Comparator {
    final LocalMediaFragment fragment;

    final String preferred;

    PathFirstComparator(LocalMediaFragment fragment, String path) {
        this.fragment = fragment;
        this.preferred = path;
    }

    /**
     * Sorts the preferred path first, the rest in natural order.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        String p1 = (String) o1;
        String p2 = (String) o2;

        // If both arguments equal the preferred path the result is -1, not 0; with preferred "/b",
        // compare("/a", "/b") gives 1, so "/b" sorts first.
        return (TextUtils.equals(this.preferred, p1)) ? -1 :
                (TextUtils.equals(this.preferred, p2)) ? 1 :
                        p1.compareTo(p2);
    }
}
