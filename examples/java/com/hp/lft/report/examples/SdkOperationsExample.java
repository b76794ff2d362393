/*
 * Initializes the Reporter with snapshots at every level and adds a ReportToSrfListener to the
 * internal reporter. It then raises operation events for an edit field (a setValue that succeeds
 * and a click that fails), a browser launch, a device lock, log and vitals reads, an image
 * comparison and a mouse click. At the end it prints the generated report. Every event goes
 * through announce, which fixes the order of before, additional data, then after or error. op
 * looks up real Method objects on SdkOperations, so each event carries an operation with a real
 * signature.
 */
package com.hp.lft.report.examples;

import com.hp.lft.report.CaptureLevel;
import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.internal.ReportToSrfListener;
import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralReplayException;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.BitmapComparisonResultObject;
import com.hp.lft.sdk.internal.ImageUtilityObject;
import com.hp.lft.sdk.internal.MouseUtilityObject;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationErrorEventArgs;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.internal.mobile.MobileCenterLab;
import com.hp.lft.sdk.internal.web.BrowserSender;
import com.hp.lft.sdk.mobile.Device;
import com.hp.lft.sdk.web.Browser;
import com.hp.lft.sdk.web.BrowserType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Plays the SDK through the stand-ins in stubs/: announces test-object operations on the SDK's OperationEvents
// the way the SDK does around each operation. Its one argument is the target directory of the report.
public class SdkOperationsExample {

	// The SDK operations announced below (the SDK itself is not here)
	public interface SdkOperations {
		void setValue(String value);
		void click();
		Browser launch(BrowserType type);
		Device lockDeviceByName(String name);
		String getLogs();
		String getVitals();
		BitmapComparisonResultObject verifyImageMatch(TestObject testObject, RenderedImage expected, int pixelTolerance, int rgbTolerance);
		void click(Point position);
	}

	/**
	 * The description of the search box, with a fixed name and tag.
	 */
	public static class EditFieldDescription extends Description {
		public String getName() { return "q"; }
		public String getTagName() { return "INPUT"; }
	}

	/**
	 * A browser test object that also implements ApplicationContextProvider; its getInfo reports
	 * the browser name.
	 */
	static class WebBrowser extends TestObjectBase implements Browser, ApplicationContextProvider {
		WebBrowser() { super("Web", "Browser", null, null, "Browser", 1L, null); }
		public Map<String, String> getInfo() { return Collections.singletonMap("Browser", "Chrome"); }
	}

	/**
	 * A device test object that also implements ApplicationContextProvider; it reports its name
	 * and operating system.
	 */
	static class MobileDevice extends TestObjectBase implements Device, ApplicationContextProvider {
		MobileDevice() { super("Mobile", "Device", null, null, "Pixel 7", 3L, null); }
		public String getName() { return "Pixel 7"; }
		public Map<String, String> getInfo() { return Collections.singletonMap("OS", "Android 14"); }
	}

	/**
	 * Fetched once, when the class loads. Every call to announce raises its events on this shared
	 * instance.
	 */
	private static final OperationEvents events = ServiceRegistry.getDefaultContainer().getOperationEvents();

	public static void main(String[] args) throws Exception {
		ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
		configuration.setTargetDirectory(args.length > 0 ? args[0] : "target/example-report");
		configuration.setSnapshotsLevel(CaptureLevel.All);
		Reporter.init(configuration);
		// ReportToSrfListener is added as a listener of the internal reporter after Reporter.init.
		ReportingProvider.getInstance().getInternalReporter().addReportListener(new ReportToSrfListener());

		BufferedImage snapshot = picture(Color.BLUE);
		WebBrowser browser = new WebBrowser();
		// The edit field gets the browser as its fourth constructor argument and the blue picture
		// as its snapshot.
		TestObjectBase searchBox = new TestObjectBase("Web", "EditField", new EditFieldDescription(), browser, null, 2L, snapshot);
		announce(searchBox, searchBox, op("setValue", String.class), new Object[]{"report"}, additionalInfo("Search box", snapshot), null, null);
		// The click is given an error, so announce raises the execution error event in place of
		// the after-operation event.
		announce(searchBox, searchBox, op("click"), new Object[0], additionalInfo("Search box", snapshot), null,
				new GeneralReplayException("The object is not visible"));

		// A BrowserSender sends the launch with no test object. Its result, the browser, is set on
		// the args before the after event.
		announce(new BrowserSender(null), null, op("launch", BrowserType.class), new Object[]{BrowserType.CHROME}, null, browser, null);

		MobileDevice device = new MobileDevice();
		announce(new MobileCenterLab("MobileCenter"), null, op("lockDeviceByName", String.class), new Object[]{"Pixel 7"}, null, device, null);
		// The vitals text has one line per sample, each holding a name, a value and a timestamp.
		// Each metric has two samples 2000 ms apart, e.g. cpu 12 at now and cpu 30 at now + 2000.
		long now = System.currentTimeMillis();
		announce(device, device, op("getLogs"), new Object[0], additionalInfo("Pixel 7", null),
				"I/ActivityManager: Start proc com.example.shop", null);
		announce(device, device, op("getVitals"), new Object[0], additionalInfo("Pixel 7", null),
				"cpu 12 " + now + "\nmemory 51200 " + now + "\ncpu 30 " + (now + 2000) + "\nmemory 53000 " + (now + 2000) + "\n", null);

		// Compares the search box with a red picture using tolerances 2 and 10. The result is
		// built from false, a magenta picture in base64, and the same 2 and 10.
		announce(new ImageUtilityObject(), searchBox, op("verifyImageMatch", TestObject.class, RenderedImage.class, int.class, int.class),
				new Object[]{searchBox, picture(Color.RED), 2, 10}, additionalInfo("Search box", null),
				new BitmapComparisonResultObject(false, Base64ImageStringConverter.imageToBase64(picture(Color.MAGENTA)), 2, 10), null);
		// A mouse click that has no test object and no additional info.
		announce(new MouseUtilityObject(), null, op("click", Point.class), new Object[]{new Point(120, 40)}, null, null, null);

		System.out.println(Reporter.generateReport());
	}

	// Announces an operation as the SDK does: before it, its additional data (when there is some), and after it or its error
	private static void announce(Object sender, TestObject testObject, Method method, Object[] arguments,
	                             Map<String, Object> additionalInfo, Object result, Exception error) {
		// One args object carries the before, additional-data and after events, so listeners see
		// the additional info and the result set on that same object.
		TestObjectOperationEventArgs eventArgs = new TestObjectOperationEventArgs(testObject, method, arguments);
		events.onBeforeOperation(sender, eventArgs);
		if (additionalInfo != null) {
			// The additional info is attached only after the before event has been raised.
			eventArgs.setAdditionalInfo(additionalInfo);
			events.onOperationAdditionalDataRecieved(sender, eventArgs);
		}
		if (error != null) {
			// The error gets its own args object, and the return skips setting a result and
			// raising the after event.
			events.onOperationExecutionError(sender, new TestObjectOperationErrorEventArgs(testObject, method, arguments, error));
			return;
		}
		eventArgs.setResult(result);
		events.onAfterOperation(sender, eventArgs);
	}

	/**
	 * Nests the data under the single key ReportEventData. DispTestObjectPath is always set;
	 * SnapshotBitmapRef holds the snapshot as base64 only when a snapshot is given. The outer
	 * singleton map cannot be modified.
	 */
	private static Map<String, Object> additionalInfo(String displayPath, RenderedImage snapshot) throws Exception {
		Map<String, Object> reportEventData = new LinkedHashMap<>();
		reportEventData.put("DispTestObjectPath", displayPath);
		if (snapshot != null) {
			reportEventData.put("SnapshotBitmapRef", Base64ImageStringConverter.imageToBase64(snapshot));
		}
		return Collections.<String, Object>singletonMap("ReportEventData", reportEventData);
	}

	/**
	 * getMethod throws NoSuchMethodException when no method of SdkOperations matches the name and
	 * parameter types. The types are what tell click() apart from click(Point).
	 */
	private static Method op(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		return SdkOperations.class.getMethod(name, parameterTypes);
	}

	private static BufferedImage picture(Color color) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(8, 8, 48, 32);
		graphics.dispose();
		return image;
	}
}
