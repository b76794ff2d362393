/*
 * Renders verification data, either a raw value or VerificationData with pass and error flags, as
 * HTML.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationData;

public interface VerificationResultValuePresenter
{
	String presentValue(Object valueToPresent);

	String presentValue(VerificationData verificationData, boolean isPassed, boolean isError);
}
