/*
 * Sends report events and close events to report contexts, which it creates for a given id and
 * later closes.
 */
package com.hp.lft.report.internal;

import java.util.Map;

public interface ExternalReportSender
{
	void sendReportEvent(Object reportContext, Map<String, Object> eventData);

	void sendCloseReportEvent(Object reportContext, Map<String, Object> eventData);

	Object createReportContextForId(Object idToCreateContextFor);

	void closeReportContext(Object reportContext);
}
