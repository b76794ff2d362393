// Stand-in for the LeanFT SDK (not available here): the mobile lab, whose address is given by the
// system property "leanft.mobile.center.address".
package com.hp.lft.sdk.mobile;

import com.hp.lft.sdk.GeneralLeanFtException;

import java.net.MalformedURLException;
import java.net.URL;

public final class MobileLab {
    public static final String ADDRESS_PROPERTY = "leanft.mobile.center.address";

    private MobileLab() {
    }

    /** The mobile center's address, or null when the property is unset. */
    public static URL getMobileCenterAddress() throws GeneralLeanFtException, MalformedURLException {
        String address = System.getProperty(ADDRESS_PROPERTY);
        return address == null || address.isEmpty() ? null : new URL(address);
    }
}
