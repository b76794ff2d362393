// Stand-in for the LeanFT SDK (not available here): the name an operation method has on the wire.
package com.hp.lft.sdk.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WireInfo {
    String wiredName();
}
