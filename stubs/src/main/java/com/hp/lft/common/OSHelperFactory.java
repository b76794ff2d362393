// Stand-in for the LeanFT common library (not available here): an OSHelper for a system whose processes can be read.
package com.hp.lft.common;

import com.hp.lft.common.exceptions.NotSupportedOSException;

import java.io.File;

public final class OSHelperFactory {
    private OSHelperFactory() {
    }

    public static OSHelper createOSHelper() throws NotSupportedOSException {
        if (!new File("/proc/self/stat").canRead()) {
            throw new NotSupportedOSException("cannot read processes on " + System.getProperty("os.name"), null);
        }
        return new OSHelper();
    }
}
