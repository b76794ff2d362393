package com.hp.lft.report.internal;

import com.hp.lft.report.Status;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Represents information about a report event.
 */
public interface ReportEventInfo {

    /**
     * Obtains event name.
     * @return The name.
     */
    String getName();

    /**
     * Obtains event description.
     * @return The description.
     */
    String getDescription();

    /**
     * Obtains event duration - how long it lasted.
     * @return The duration.
     */
    long getDuration();

    /**
     * Obtains event status (e.g. Passed or Failed etc.).
     * @return The status.
     */
    Status getStatus();

    /**
     * Obtains time when the event occurred.
     * @return The time.
     */
    Date getTime();

    /**
     * Obtains exception which can be related to the event.
     * @return The exception.
     */
    Throwable getException();

    /**
     * Obtains identifier of the event.
     * @return ID as UUID.
     */
    UUID getId();

    /**
     * Obtains identifier of the parent event (if any).
     * @return ID as UUID or {@code null}.
     */
    UUID getParentId();

    /**
     * Obtains report additional parameters (for internal use).
     * @return Map of the additional data.
     */
    Map<String, Object> getReportAdditionalData();

    /**
     * Gets event kind (i.e. type).
     *
     * @return Event kind.
     */
    ReportEventType getReportEventType();
}
