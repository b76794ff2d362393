package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;
import com.hp.lft.report.ReportProvider;

/**
 * Report provider that wraps standard reporter with internal API.
 */
public interface InternalReporter extends ReportProvider {

    /**
     * Obtains runtime settings.
     * @return Runtime setting object.
     */
    RuntimeSettings getRuntimeSettings();

	 /**
     * This method sets the report path of exported output report
     */
    void setGeneratedReportPath(String generatedReportPath);
    
    /**
     * Obtains report model.
     * 
     * @return Report model object.
     */
    ReportModel getReportModel();

    /**
     * Adds a node to the report test.
     *
     * @param runUnitNode Node to be added.
     * @throws ReportException An error occurred while adding a node to the report test.
     */
    void addNodeToReportModel(RunUnitNodeBase runUnitNode) throws ReportException;

    /**
     * Flushes recorded operations to the XML file.
     * @param xmlFilePath The XML file the operations are flushed to.
     */
    String flushOperationsToXml(String xmlFilePath);

    /**
     * Attaches specified listener to report events to handle them.
     * @param listener Listener to attach.
     */
    void addReportListener(ReportListener listener);

    /**
     * Removes specified listener from report events receivers list.
     * @param listener Listener to remove.
     */
    void removeReportListener(ReportListener listener);

    void updateServerWithSettings();
}
