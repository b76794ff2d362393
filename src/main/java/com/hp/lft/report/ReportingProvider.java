package com.hp.lft.report;

import com.hp.lft.report.internal.EmptyReporter;
import com.hp.lft.report.internal.InternalReporter;

import java.io.IOException;

/**
 * The ReportingProvider is in charge of holding static instances of the reporter and its configuration.
 * By default, none of them is initialized.
 */
public class ReportingProvider {
	/**
	 * Created lazily by the first getInstance call and then shared by all callers.
	 */
	private static ReportingProvider instance = null;
	
	/**
	 * These stay null until init runs, so every getter returns null before initialization.
	 */
	private ReportProvider reporter;
	private UnitTestReporter unitTestReporter;
	private InternalReporter internalReporter;

	private ModifiableReportConfiguration reportConfiguration;
	
	private ReportingProvider(){
		
	}

	/**
	 * gets the singleton instance of the reporting provider
	 * @return the singleton instance of the reporting provider.
	 */
	public static synchronized ReportingProvider getInstance(){
		// getInstance is synchronized, so two threads cannot each create an instance.
		if (instance == null){
			instance = new ReportingProvider();
		}
		
		return instance;
	}
	
	/**
	 * (re-)initializes the reporting provider with the given report configuration.
	 * Empty reporters are used when reporting is disabled in the configuration.
	 * @param reportConfiguration The report configuration instance to use to initialize reporter instances
	 * @throws ReportException
	 */
	public synchronized void init(ModifiableReportConfiguration reportConfiguration) throws ReportException{
		// Keeps a reference to the caller's object, not a copy; later changes made by the caller
		// show through getReportConfiguration.
		this.reportConfiguration = reportConfiguration;
		
		boolean isReportEnabled = this.reportConfiguration.isReportEnabled();
		// When reporting is disabled, EmptyReporter fills all three roles.
		reporter = isReportEnabled ? DefaultReporter.getInstance() : EmptyReporter.getInstance();
		unitTestReporter = isReportEnabled ? DefaultReporter.getUnitTestReporterInstance() : EmptyReporter.getInstance();
		internalReporter = isReportEnabled ? DefaultReporter.getInternalReporterInstance() : EmptyReporter.getInstance();
		// Only the unit-test reporter is given the configuration here.
		unitTestReporter.init(this.reportConfiguration);
	}
	
	/**
	 * gets the current reporter instance, which implements all report-related methods.
	 * @return A pre-initialized reporter instance
	 */
	public ReportProvider getReporter(){
		return this.reporter;
	}

	/**
	 * Internal use only!
	 * @return The UnitTestReporter instance
	 */
	public UnitTestReporter getUnitTestReporter4InternalUse() { return unitTestReporter; }

	/**
	 * gets the current reporter instance, which is used by the internal SDK to report running steps.
	 * @return A pre-initialized reporter instance
	 */
	public InternalReporter getInternalReporter(){
		return this.internalReporter;
	}

	/**
	 * create a configuration object which allows modifying the default configuration.
	 * @return a new instance of the configuration object
	 */
	public ModifiableReportConfiguration createDefaultReportConfiguration(){
		// Returns a new object on every call and does not change the provider's current
		// configuration.
		return ReportConfigurationFactory.createDefaultReportConfiguration();
	}
	
	/*! begin-sdk-scan !*/
	/**
	 * loads a report configuration from a properties file resource
	 * @param propertiesFileName Name of the resource to load exists in the current class loader
	 * @return the configuration read from the file
	 * @throws IOException if failed to find the resource or failed to parse the file
	 */
	public ModifiableReportConfiguration loadCustomReportConfigurationFromResources(String propertiesFileName) throws IOException{
		return ReportConfigurationFactory.loadConfigurationFromResources(propertiesFileName);
	}
	/*! end-sdk-scan !*/
	/*! begin-sdk-scan !*/
	/**
	 * loads a report configuration from a properties file on disk
	 * @param propertiesFilePath Path to the location (on disk) where the properties file exists
	 * @return the configuration read from the file
	 * @throws IOException if failed to find the file or failed to parse the file
	 */
	public ModifiableReportConfiguration loadCustomReportConfigurationFromExternalPropertiesFile(String propertiesFilePath) throws IOException{
		return ReportConfigurationFactory.loadConfigurationFromExternalPropertiesFile(propertiesFilePath);
	}
	/*! end-sdk-scan !*/

	/*! begin-sdk-scan !*/
	/**
	 * gets the report configuration the provider was initialized with.
	 * @return The reporter's configuration, in its initialized state.
	 */
	public ModifiableReportConfiguration getReportConfiguration() {
		return this.reportConfiguration;
	}
	/*! end-sdk-scan !*/
}
