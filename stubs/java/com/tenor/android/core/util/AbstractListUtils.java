// Stand-in for the Tenor SDK's AbstractListUtils (only isEmpty, which the app calls).
package com.tenor.android.core.util;

import java.util.Collection;

public abstract class AbstractListUtils {

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
