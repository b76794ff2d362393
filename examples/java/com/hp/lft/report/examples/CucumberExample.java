/*
 * JUnit hands this class to Cucumber, which runs the package's features with the report's plug-in
 * and finds steps in this package. The Reporter is initialized once, before any scenario. The
 * report is generated once, after all of them, and whatever generateReport returns is printed.
 */
package com.hp.lft.report.examples;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;
import cucumber.api.CucumberOptions;
import cucumber.api.junit.Cucumber;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

// Runs the features beside it (cart.feature) with the report's cucumber plug-in; the report is written under
// target/cucumber-example-report.
@RunWith(Cucumber.class)
@CucumberOptions(plugin = "com.hp.lft.report.CucumberReporter", glue = "com.hp.lft.report.examples")
public class CucumberExample {

	@BeforeClass
	public static void initReport() throws Exception {
		ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
		configuration.setTargetDirectory("target/cucumber-example-report");
		Reporter.init(configuration);
	}

	@AfterClass
	public static void generateReport() throws Exception {
		System.out.println(Reporter.generateReport());
	}
}
