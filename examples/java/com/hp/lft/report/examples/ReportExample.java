/*
 * Builds one report in a fixed order. It configures and initializes the Reporter, adds run
 * information, then reports two tests, each opened with startTest and closed with endTest. Finally
 * it prints what generateReport returns. Inside the first test each reporting context is ended
 * before the next one starts and before the test ends.
 */
package com.hp.lft.report.examples;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.ReportAdditionalInfo;
import com.hp.lft.report.ReportContextInfo;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.Status;
import com.hp.lft.report.VerificationData;
import com.hp.lft.report.VerificationParameter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

// Reports through the static Reporter API: run information, a test with contexts and events of each kind,
// a verification and a failed test. Its one argument is the target directory of the report.
public class ReportExample {

	public static void main(String[] args) throws Exception {
		ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
		configuration.setTargetDirectory(args.length > 0 ? args[0] : "target/example-report");
		configuration.setTitle("Report example");
		configuration.setDescription("Every kind of event the Reporter API offers");
		Reporter.init(configuration);
		Reporter.addRunInformation("Build", "1.0-SNAPSHOT");

		// Two pictures are used: a blue one kept in memory and a green one written to a file, so
		// the event with a file path and the event with an image show different images.
		BufferedImage image = picture(Color.BLUE);
		File imageFile = new File(configuration.getTargetDirectory(), "example-image.png");
		// The file sits inside the report's target directory. mkdirs creates that directory if it
		// is missing, because ImageIO.write fails when the folder does not exist.
		imageFile.getParentFile().mkdirs();
		ImageIO.write(picture(Color.GREEN), "png", imageFile);

		Reporter.startTest("Checkout", "Buys one book");
		Reporter.startReportingContext("Log in", "Logs in as a known user");
		// The three reportEvent overloads used here report with no image, with an image file path,
		// and with an in-memory image.
		Reporter.reportEvent("User name", "The user name is typed", Status.Passed);
		Reporter.reportEvent("Home page", "The home page is shown", Status.Passed, imageFile.getPath());
		Reporter.reportEvent("Cart", "The cart is drawn", Status.Passed, image);
		Reporter.endReportingContext();

		// Unlike the first context, which takes a name and a description, this one is opened in
		// verification mode through ReportContextInfo.
		Reporter.startReportingContext("Check the cart", ReportContextInfo.verificationMode().setDescription("The cart holds the book"));
		// An exception can be attached to an event, here together with a Warning status.
		Reporter.reportEvent("Price", "The price is not shown", Status.Warning, new IllegalStateException("no price label"));
		// LinkedHashMap keeps the data in insertion order, so Book is shown before Quantity.
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Book", "Moby Dick");
		data.put("Quantity", 1);
		Reporter.reportEvent("Cart content", new ReportAdditionalInfo()
				.setDescription("What the cart holds").setStatus(Status.Passed).setData(data));
		Reporter.endReportingContext();

		// VerificationData's fields are public and set directly. Its parameter list starts empty,
		// so both parameters are appended to it.
		VerificationData verification = new VerificationData();
		verification.name = "Total";
		verification.description = "The total is the price of the book";
		verification.operationName = "Equals";
		verification.verificationParameters.add(new VerificationParameter("Actual", "12.50"));
		verification.verificationParameters.add(new VerificationParameter("Expected", "12.50"));
		// The verification is reported before endTest, so it belongs to the Checkout test.
		Reporter.reportVerification(Status.Passed, verification);
		Reporter.endTest();

		Reporter.startTest("Pay", "Pays with an expired card");
		Reporter.reportEvent("Card", "The card is refused", Status.Failed);
		// The second test reports a Failed event and then ends with an explicit Failed status.
		Reporter.endTest(Status.Failed);

		System.out.println(Reporter.generateReport());
	}

	private static BufferedImage picture(Color color) {
		// Draws a 64 by 48 RGB image with a black background and a filled 48 by 32 rectangle at
		// (8, 8), which leaves an 8-pixel margin on every side (8 + 48 + 8 = 64, 8 + 32 + 8 = 48).
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(8, 8, 48, 32);
		graphics.dispose();
		return image;
	}
}
