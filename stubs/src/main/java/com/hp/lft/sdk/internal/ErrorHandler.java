// Stand-in for the LeanFT SDK (not available here): told of an error the runtime engine answers with.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.GeneralLeanFtException;

import java.util.Map;

public interface ErrorHandler {
    void onError(int errorCode, String errorMessage) throws GeneralLeanFtException;

    void onError(int errorCode, Map<String, Object> responseData) throws GeneralLeanFtException;
}
