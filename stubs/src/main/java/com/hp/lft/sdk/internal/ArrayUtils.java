// Stand-in for the LeanFT SDK (not available here): array helpers.
package com.hp.lft.sdk.internal;

import java.lang.reflect.Array;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A new array of the given class holding each element cast to it. */
    @SuppressWarnings("unchecked")
    public static <T> T[] castAll(Class<T> clazz, Object[] array) {
        T[] result = (T[]) Array.newInstance(clazz, array.length);
        for (int i = 0; i < array.length; i++) {
            result[i] = clazz.cast(array[i]);
        }
        return result;
    }
}
