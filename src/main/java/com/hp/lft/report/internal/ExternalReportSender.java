package com.hp.lft.report.internal;

import java.util.Map;

public interface ExternalReportSender
{
	void sendReportEvent(Object idToCreateContextFor, Map<String, Object> eventData);

	void sendCloseReportEvent(Object idToCreateContextFor, Map<String, Object> eventData);

	Object createReportContextForId(Object idToCreateContextFor);

	void closeReportContext(Object idToCreateContextFor);
}
