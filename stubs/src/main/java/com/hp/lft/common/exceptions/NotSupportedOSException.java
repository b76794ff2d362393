// Stand-in for the LeanFT common library (not available here): the system's processes can't be read.
package com.hp.lft.common.exceptions;

public class NotSupportedOSException extends Exception {
    public NotSupportedOSException(String message, Throwable cause) {
        super(message, cause);
    }
}
