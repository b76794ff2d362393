package com.hp.lft.report;

import com.hp.lft.report.internal.RunUnitNode;

/**
 * Package-private. generateReportToFile returns a String as well as writing under reportFolder.
 */
interface Report {
	
	/**
	 * Generates report from current builders tree and returns the HTML string
	 * @throws ReportException 
	 */
	String generate() throws ReportException;
	
	
	/**
	 * Generates report from current builders tree and saves it to the user's path
	 * @throws ReportException 
	 */
	String generateReportToFile(String reportFolder, boolean overrideExisting, RunUnitNode rootNode) throws ReportException;
	
}
