// Stand-in for the LeanFT SDK (not available here): what an event about a verification carries.
package com.hp.lft.sdk.internal;

import java.awt.image.RenderedImage;
import java.lang.reflect.Method;
import java.util.HashMap;

public class VerificationOperationEventArgs {
    private final Method methodInfo;
    private final HashMap<String, Object> verificationData;
    private final String name;
    private final String description;
    private final RenderedImage image;

    public VerificationOperationEventArgs(Method methodInfo, HashMap<String, Object> verificationData, String name,
                                          String description, RenderedImage image) {
        this.methodInfo = methodInfo;
        this.verificationData = verificationData;
        this.name = name;
        this.description = description;
        this.image = image;
    }

    public Method getMethodInfo() {
        return methodInfo;
    }

    public HashMap<String, Object> getVerificationData() {
        return verificationData;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public RenderedImage getImage() {
        return image;
    }
}
