// Stand-in for the LeanFT common library (not available here): a logger handed on to java.util.logging.
package com.hp.lft.common.logging;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger logger;

    Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    public void errorFormatted(String format, Object... args) {
        if (logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE, String.format(format, args));
        }
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public void trace(String message) {
        logger.log(Level.FINEST, message);
    }
}
