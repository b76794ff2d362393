package com.hp.lft.report;

import com.hp.lft.report.internal.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Used for creating report configuration objects
 */
public class ReportConfigurationFactory {
	/**
	 * Keys read from the properties file. SEPARATE_REPORT fills the report granularity.
	 */
	private static final String REPORT_ENABLED = "reportEnabled";
	private static final String SEPARATE_REPORT = "separateReport";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String REPORT_FOLDER = "reportFolder";
	private static final String TARGET_DIRECTORY = "targetDirectory";
	private static final String OVERRIDE_EXISTING = "overrideExisting";
	private static final String REPORT_LEVEL = "reportLevel";
	private static final String SNAPSHOTS_LEVEL = "snapshotsLevel";

	/**
	 * Creates a new report configuration with default values.
	 * @return a {@link ModifiableReportConfiguration} instance with default values
	 */
	public static ModifiableReportConfiguration createDefaultReportConfiguration() {
		return new ModifiableReportConfiguration();
	}
	
	/**
	 * Creates a new report configuration and loads it from a properties files found in the class loader resources
	 * @param propertiesFileName - The properties file name which located in the class loader resources
	 * @return a {@link ModifiableReportConfiguration} instance loaded from resources properties file.
	 * @throws IOException if an I/O error occurs or the file within the resources does not exist
	 */
	public static ModifiableReportConfiguration loadConfigurationFromResources(String propertiesFileName) throws IOException {
		Properties properties = ConfigPropertiesReader.loadPropertiesFromResources(propertiesFileName);
		return createConfigurationFromProperties(properties);
	}
	
	/**
	 * Creates a new report configuration and loads it from an external given properties file
	 * @param propertiesFilePath - The path of the external properties file
	 * @return a {@link ModifiableReportConfiguration} instance loaded from external properties file.
	 * @throws IOException if an I/O error occurs
	 * @throws FileNotFoundException if the file given by path does not exist
	 */
	public static ModifiableReportConfiguration loadConfigurationFromExternalPropertiesFile(String propertiesFilePath) throws IOException {
		Properties properties = ConfigPropertiesReader.loadPropertiesFromExternalFile(propertiesFilePath);
		return createConfigurationFromProperties(properties);
	}

	/**
	 * Loads a report configuration in the following order, when exhausting one of these possibilities:
	 * 1. From external file given by the lftConfigFile system property
	 * 2. From leanft.properties under the resources
	 * 3. From default values
	 * @return a {@link ModifiableReportConfiguration} instance assigned with loaded values.
	 * @throws IOException if an I/O error occurs
	 * @throws FileNotFoundException if the file given by the system property does not exist
	 */
	public static ModifiableReportConfiguration getReportConfiguration() throws IOException {
		// When lftConfigFile is set, the external file is used. A missing file throws instead of
		// falling back to resources or defaults.
		String propertiesFileArgument = System.getProperty("lftConfigFile");
		if(propertiesFileArgument != null){
			return loadConfigurationFromExternalPropertiesFile(propertiesFileArgument);
		}else{
			// Checking that the resource exists first lets its absence fall through to defaults
			// instead of the IOException the resource loader would raise.
			if(Thread.currentThread().getContextClassLoader().getResource(
					"leanft.properties") != null) {
				return loadConfigurationFromResources("leanft.properties");
			}
			else{
				return createDefaultReportConfiguration();
			}
		}
	}
	
	private static ModifiableReportConfiguration createConfigurationFromProperties(Properties properties){
		ModifiableReportConfiguration reportConfig = new ModifiableReportConfiguration();
		// Null properties yield a plain default configuration.
		if(properties == null){
			return reportConfig;
		}

		String reportEnabled = properties.getProperty(REPORT_ENABLED);
		// Missing or empty values keep the default. Boolean.parseBoolean treats anything other
		// than "true", ignoring case, as false, so "yes" disables reporting.
		if (!ReportUtils.isNullOrEmpty(reportEnabled)) {
			reportConfig.setReportEnabled(Boolean.parseBoolean(reportEnabled));
		}

		String reportGranularity = properties.getProperty(SEPARATE_REPORT);
		if(!ReportUtils.isNullOrEmpty(reportGranularity)) {
			// Lowercasing makes "PerClass" and "PERCLASS" match. Any unrecognised value sets
			// granularity Off.
			String reportGranularityLowerCase = reportGranularity.toLowerCase();
			switch (reportGranularityLowerCase) {
				case "perclass":
					reportConfig.setReportGranularity(ReportGranularity.PerClass);
					break;
				case "pertest":
					reportConfig.setReportGranularity(ReportGranularity.PerTest);
					break;
				default:
					reportConfig.setReportGranularity(ReportGranularity.Off);
					break;
			}
		}

		String title = properties.getProperty(TITLE);
		if(!ReportUtils.isNullOrEmpty(title)) {
			reportConfig.setTitle(title);
		}

		String description = properties.getProperty(DESCRIPTION);
		if(!ReportUtils.isNullOrEmpty(description)) {
			reportConfig.setDescription(description);
		}

		String reportFolder = properties.getProperty(REPORT_FOLDER);
		if(!ReportUtils.isNullOrEmpty(reportFolder)) {
			reportConfig.setReportFolder(reportFolder);
		}

		String targetDirectory = properties.getProperty(TARGET_DIRECTORY);
		if(!ReportUtils.isNullOrEmpty(targetDirectory)) {
			// Forward slashes become the platform separator, so "out/reports" works on Windows as
			// well. This also marks the target directory as set.
			reportConfig.setTargetDirectory(targetDirectory.replace("/", File.separator));
		}

		String overrideExisting = properties.getProperty(OVERRIDE_EXISTING);
		if(!ReportUtils.isNullOrEmpty(overrideExisting)) {
			reportConfig.setOverrideExisting(Boolean.parseBoolean(overrideExisting));
		}

		String reportLevel = properties.getProperty(REPORT_LEVEL);
		if(!ReportUtils.isNullOrEmpty(reportLevel)) {
			String reportLevelLowerCase = reportLevel.toLowerCase();
			// An unrecognised report level falls through to All.
			switch (reportLevelLowerCase) {
				case "error":
					reportConfig.setReportLevel(ReportLevel.Error);
					break;
				case "warning":
					reportConfig.setReportLevel(ReportLevel.Warning);
					break;
				case "off":
					reportConfig.setReportLevel(ReportLevel.Off);
					break;
				case "all":
				default:
					reportConfig.setReportLevel(ReportLevel.All);
					break;
			}
		}

		String snapshotsLevel = properties.getProperty(SNAPSHOTS_LEVEL);
		if(!ReportUtils.isNullOrEmpty(snapshotsLevel)) {
			String snapshotsLevelLowerCase = snapshotsLevel.toLowerCase();
			// An unrecognised snapshots level falls through to Off.
			switch (snapshotsLevelLowerCase) {
				case "onerror":
					reportConfig.setSnapshotsLevel(CaptureLevel.OnError);
					break;
				case "all":
					reportConfig.setSnapshotsLevel(CaptureLevel.All);
					break;
				case "off":
				default:
					reportConfig.setSnapshotsLevel(CaptureLevel.Off);
					break;
			}
		}

		return reportConfig;
	}

	/**
	 * Each loader closes its stream through try-with-resources before returning the Properties.
	 */
	private static class ConfigPropertiesReader {

		/**
		 * Load properties from a file within the classloader resources
		 * @param propertiesFileName - The properties file name which located in the class loader resources
		 * @return Properties object from the given properties file under the classloader resources
		 * @throws IOException if an I/O error occurs or the file within the resources does not exist
		 */
		public static Properties loadPropertiesFromResources(String propertiesFileName) throws IOException {
			try (InputStream resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(propertiesFileName)) {
				// getResourceAsStream returns null for a missing resource. Turning that into an
				// IOException names the file in the message.
				if (resourceStream == null) {
					throw new IOException("The resource " + propertiesFileName + " could not be loaded");
				}

				return loadPropertiesFromStream(resourceStream);
			}
		}

		/**
		 * Loads properties from path
		 * @param propertiesFilePath - The path where the properties file located
		 * @return Properties object loaded from the file within the given path
		 * @throws IOException if an I/O error occurs
		 * @throws FileNotFoundException if the file within the path does not exist
		 */
		public static Properties loadPropertiesFromExternalFile(String propertiesFilePath) throws IOException {
			// A missing file raises FileNotFoundException, which callers receive as IOException.
			try (InputStream input = new FileInputStream(propertiesFilePath)) {

				return loadPropertiesFromStream(input);
			}
		}

		/**
		 * Loads properties from the given stream
		 * @param input - InputStream of the properties file
		 * @return Properties object from the given InputStream
		 * @throws IOException if an I/O error occurs
		 * @throws IllegalArgumentException if the input stream is null
		 */
		private static Properties loadPropertiesFromStream(InputStream input) throws IOException
		{
			if (input == null)
			{
				throw new IllegalArgumentException("Input stream cannot be null");
			}

			Properties properties = new Properties();
			properties.load(input);

			return properties;
		}
	}
}
