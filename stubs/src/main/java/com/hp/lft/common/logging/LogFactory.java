// Stand-in for the LeanFT common library (not available here): hands out loggers by name.
package com.hp.lft.common.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
