// Stand-in for the LeanFT SDK (not available here): the one container of the SDK's services.
package com.hp.lft.sdk.internal;

public final class ServiceRegistry {
    private static final ServiceRegistry DEFAULT_CONTAINER = new ServiceRegistry();

    private final OperationEvents operationEvents = new OperationEvents();
    private final CommunicationClient communicationClient = new CommunicationClient();
    private final Env env = new Env();
    private final JsonParser jsonParser = new JsonParser();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getDefaultContainer() {
        return DEFAULT_CONTAINER;
    }

    public OperationEvents getOperationEvents() {
        return operationEvents;
    }

    public CommunicationClient getCommunicationClient() {
        return communicationClient;
    }

    public Env getEnv() {
        return env;
    }

    public JsonParser getJsonParser() {
        return jsonParser;
    }
}
