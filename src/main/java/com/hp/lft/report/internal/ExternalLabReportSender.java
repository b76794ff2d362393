/*
 * Forwards report traffic for a named lab to the service reached through the default container's
 * communication client. Event and close-event messages share one envelope built by
 * formatReportMessage. createReportContextForId asks the service for a context object, and
 * closeReportContext notifies it of a closed context; each message is tagged with the same lab
 * name. Failures that surface as GeneralLeanFtException are logged and not rethrown to the caller.
 */
package com.hp.lft.report.internal;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.ErrorHandler;
import com.hp.lft.sdk.internal.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class ExternalLabReportSender implements ExternalReportSender {
    /**
     * Passed only to the send call in createReportContextForId; the notify calls take no handler.
     */
    private ExternalReportErrorHandler externalReportErrorHandler = new ExternalReportErrorHandler();
    private String labName;
    private Logger logger = LogFactory.getLogger(ExternalLabReportSender.class.getName());

    ExternalLabReportSender(String labName) {
        this.labName = labName;
    }


    @Override
    public void sendReportEvent(Object reportContext, Map<String, Object> eventData) {
        try {
            // notify is used here, so no reply is read.
            ServiceRegistry.getDefaultContainer().getCommunicationClient().notify("ReportToExternal",formatReportMessage(reportContext,eventData));
        } catch (GeneralLeanFtException e) {
            logger.error("sendReportEvent failed", e);
        }
    }

    /**
     * Envelope keys are reportContext, labName and data; eventData is stored by reference, not
     * copied.
     */
    private Map<String, Object> formatReportMessage(Object reportContext, Map<String, Object> eventData){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reportContext", reportContext);
        map.put("labName", labName);
        map.put("data", eventData);
        return map;
    }

    @Override
    public void sendCloseReportEvent(Object reportContext, Map<String, Object> eventData) {
        try {
            ServiceRegistry.getDefaultContainer().getCommunicationClient().notify("ReportCloseToExternal",formatReportMessage(reportContext,eventData));
        } catch (GeneralLeanFtException e) {
            logger.error("sendCloseReportEvent failed", e);
        }
    }

    @Override
    public Object createReportContextForId(Object idToCreateContextFor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("labName", labName);
        map.put("testObject", idToCreateContextFor);
        try {
            Map<String, Object> resultMap = ServiceRegistry.getDefaultContainer().getCommunicationClient().send("CreateReportContext", map, externalReportErrorHandler);
            // Null is returned when the service gives no map or the map lacks reportContext, as
            // well as on failure, so callers must treat null as no context.
            return resultMap!=null && resultMap.containsKey("reportContext") ?
                resultMap.get("reportContext") : null;
        } catch (GeneralLeanFtException e) {
            logger.error("createReportContextForId failed", e);
            return null;
        }
    }

    @Override
    public void closeReportContext(Object reportContext) {
        try {
            // Unlike the event envelope, this message carries no data entry.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("reportContext",reportContext);
            map.put("labName", labName);
            ServiceRegistry.getDefaultContainer().getCommunicationClient().notify("CloseReportContext", map);
        } catch (GeneralLeanFtException e) {
            logger.error("closeReportContext failed", e);
        }
    }

    /**
     * Both callbacks are empty, so an error delivered to this handler is neither logged nor thrown
     * here.
     */
    private class ExternalReportErrorHandler implements ErrorHandler{

        @Override
        public void onError(int errorCode, String errorMessage) throws GeneralLeanFtException {

        }

        @Override
        public void onError(int errorCode, Map<String, Object> responseData) throws GeneralLeanFtException {

        }
    }
}
