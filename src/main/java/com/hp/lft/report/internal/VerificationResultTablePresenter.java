/*
 * Wraps the row built by a verification value presenter in an ex-table HTML table. It takes either
 * a VerificationData object or the SDK's map of Result, Arg1 and Arg2, and returns an empty string
 * when there is nothing to show.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationData;

import java.util.HashMap;

// The table of a verification's expected and actual values
public class VerificationResultTablePresenter
{
	private VerificationResultValuePresenter valuePresenter = new DefaultVerificationResultValuePresenter();

	public String buildValueVerificationTable(VerificationData verificationData, boolean passed, boolean error)
	{
		// Null data or an empty parameter list gives no table, so callers must accept an empty
		// string.
		if (verificationData == null || verificationData.verificationParameters.isEmpty())
		{
			return "";
		}
		return buildTable(valuePresenter.presentValue(verificationData, passed, error));
	}

	// verificationData holds the SDK's "Result" and the values "Arg1" and "Arg2"
	public String buildValueVerificationTable(HashMap<String, Object> verificationData)
	{
		// A map with Result but with both Arg1 and Arg2 null still gives an empty string.
		if (verificationData == null || !verificationData.containsKey("Result")
				|| (verificationData.get("Arg1") == null && verificationData.get("Arg2") == null))
		{
			return "";
		}
		return buildTable(valuePresenter.presentValue(verificationData));
	}

	private String buildTable(String row)
	{
		return "<table class='ex-table'>" + row + "</table>";
	}
}
