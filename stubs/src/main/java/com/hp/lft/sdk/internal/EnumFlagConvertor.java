// Stand-in for the LeanFT SDK (not available here): an EnumSet as flags, one bit for each constant's ordinal.
package com.hp.lft.sdk.internal;

import java.util.EnumSet;

public final class EnumFlagConvertor {
    private EnumFlagConvertor() {
    }

    public static long longFromEnumSet(EnumSet<?> set) {
        long flags = 0;
        for (Enum<?> constant : set) {
            flags |= 1L << constant.ordinal();
        }
        return flags;
    }
}
