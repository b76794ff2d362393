// Stand-in for the LeanFT SDK (not available here): a test-object operation failed while it was replayed.
package com.hp.lft.sdk;

public class GeneralReplayException extends GeneralLeanFtException {
    public GeneralReplayException(String message) {
        super(message);
    }

    public GeneralReplayException(String message, Throwable cause) {
        super(message, cause);
    }
}
