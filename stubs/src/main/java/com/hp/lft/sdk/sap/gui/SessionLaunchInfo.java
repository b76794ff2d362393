// Stand-in for the LeanFT SDK (not available here): what a SAP GUI session is launched with.
package com.hp.lft.sdk.sap.gui;

import java.net.InetAddress;

public class SessionLaunchInfo {
    private final String serverDescription;
    private final InetAddress serverIp;
    private final int instanceNumber;
    private final String client;
    private final String username;
    private final String password;
    private final String language;

    public SessionLaunchInfo(String serverDescription, InetAddress serverIp, int instanceNumber,
                             String client, String username, String password, String language) {
        this.serverDescription = serverDescription;
        this.serverIp = serverIp;
        this.instanceNumber = instanceNumber;
        this.client = client;
        this.username = username;
        this.password = password;
        this.language = language;
    }

    public String getServerDescription() {
        return serverDescription;
    }

    public InetAddress getServerIp() {
        return serverIp;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public String getClient() {
        return client;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLanguage() {
        return language;
    }
}
