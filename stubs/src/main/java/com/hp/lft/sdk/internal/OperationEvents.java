// Stand-in for the LeanFT SDK (not available here): announces each test-object operation; every event it is
// given (by calling its method of the same name) is handed to each of its listeners.
package com.hp.lft.sdk.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OperationEvents {

    public interface OperationEventsListener {
        void onBeforeOperation(Object sender, TestObjectOperationEventArgs eventArgs);

        void onAfterOperation(Object sender, TestObjectOperationEventArgs eventArgs);

        void onOperationAdditionalDataRecieved(Object sender, TestObjectOperationEventArgs eventArgs);

        void onOperationExecutionError(Object sender, TestObjectOperationErrorEventArgs eventArgs);

        void onVerificationOperation(Object sender, VerificationOperationEventArgs eventArgs);
    }

    private final List<OperationEventsListener> listeners = new CopyOnWriteArrayList<>();

    public void addOperationEventsListener(OperationEventsListener listener) {
        listeners.add(listener);
    }

    public void removeOperationEventsListener(OperationEventsListener listener) {
        listeners.remove(listener);
    }

    public void onBeforeOperation(Object sender, TestObjectOperationEventArgs eventArgs) {
        for (OperationEventsListener listener : listeners) {
            listener.onBeforeOperation(sender, eventArgs);
        }
    }

    public void onAfterOperation(Object sender, TestObjectOperationEventArgs eventArgs) {
        for (OperationEventsListener listener : listeners) {
            listener.onAfterOperation(sender, eventArgs);
        }
    }

    public void onOperationAdditionalDataRecieved(Object sender, TestObjectOperationEventArgs eventArgs) {
        for (OperationEventsListener listener : listeners) {
            listener.onOperationAdditionalDataRecieved(sender, eventArgs);
        }
    }

    public void onOperationExecutionError(Object sender, TestObjectOperationErrorEventArgs eventArgs) {
        for (OperationEventsListener listener : listeners) {
            listener.onOperationExecutionError(sender, eventArgs);
        }
    }

    public void onVerificationOperation(Object sender, VerificationOperationEventArgs eventArgs) {
        for (OperationEventsListener listener : listeners) {
            listener.onVerificationOperation(sender, eventArgs);
        }
    }
}
