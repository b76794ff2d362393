/*
 * Picks the report node creator matching the object that dispensed a test object operation,
 * testing its runtime type against a fixed sequence of sender and utility classes. The first
 * matching check wins, so an object that is an instance of several listed types gets the creator
 * of the earliest one. Browser and mobile lab senders pass their lab to the creator, while the
 * others get a creator built with no arguments.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.apitesting.uft.APITestRunner;
import com.hp.lft.sdk.internal.AutUtilityObject;
import com.hp.lft.sdk.internal.DesktopUtilityObject;
import com.hp.lft.sdk.internal.EnvironmentFactorySender;
import com.hp.lft.sdk.internal.ImageUtilityObject;
import com.hp.lft.sdk.internal.ImageUtilsHelper;
import com.hp.lft.sdk.internal.KeyboardUtilityObject;
import com.hp.lft.sdk.internal.MouseUtilityObject;
import com.hp.lft.sdk.internal.mobile.MobileCenterLab;
import com.hp.lft.sdk.internal.sap.gui.SAPGUISender;
import com.hp.lft.sdk.internal.web.BrowserSender;

public class TechnologyReportNodeCreatorFactory implements ITechnologyReportNodeCreatorFactory {

	@Override
	public ITechnologyFactoryReportNodeCreator getTechnologyReportNodeCreator(Object testObjectDispenserObj) {
		ITechnologyFactoryReportNodeCreator creator;
		
		if ( testObjectDispenserObj instanceof BrowserSender ){
			creator = new BrowserFactoryReportNodeCreator(((BrowserSender)testObjectDispenserObj).getLab());
		}
		else if ( testObjectDispenserObj instanceof MobileCenterLab){
			creator = new MobileLabFactoryReportNodeCreator(((MobileCenterLab)testObjectDispenserObj).getLab());
		}
		else if ( testObjectDispenserObj instanceof SAPGUISender){
			creator = new SapGuiFactoryReportNodeCreator();
		}
		else if (testObjectDispenserObj instanceof MouseUtilityObject ){
			creator = new MouseUtilityObjectNodeCreator();
		}
		else if (testObjectDispenserObj instanceof KeyboardUtilityObject ){
			creator = new KeyboardUtilityObjectNodeCreator();
		}
		else if (testObjectDispenserObj instanceof ImageUtilsHelper || testObjectDispenserObj instanceof ImageUtilityObject ){
			creator = new ImageUtilityObjectNodeCreator();
		}
		else if (testObjectDispenserObj instanceof APITestRunner.IAPITestRunner ){
			creator = new ApiTestRunNodeCreator();
		}
		else if (testObjectDispenserObj instanceof DesktopUtilityObject) {
			creator = new DesktopUtilityObjectNodeCreator();
		}
		else if (testObjectDispenserObj instanceof AutUtilityObject) {
			creator = new AutUtilityObjectNodeCreator();
		}
		else if (testObjectDispenserObj instanceof EnvironmentFactorySender) {
			creator = new DesktopEnvironmentNodeCreator();
		}
		else {
			// Unrecognized objects, including null since instanceof is false for null, produce no
			// creator, so callers must handle a null result.
			creator = null;
		}
		
		return creator;
	}

}
