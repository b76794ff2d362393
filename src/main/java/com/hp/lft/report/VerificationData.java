package com.hp.lft.report;

import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the data of a verification to be reported with reportVerification
 */
public class VerificationData {

	public String name;
	public String description;
	public String operationName;
	/**
	 * This starts as an empty list, so callers add parameters without creating it.
	 */
	public List<VerificationParameter> verificationParameters = new ArrayList<VerificationParameter>();
	public RenderedImage image;
}
