/*
 * Base class for the report node creators. It leaves node creation to subclasses, records an
 * operation's duration after the operation, and offers helpers that build HTML argument tables
 * through one shared ArgumentTablePresenter and put emphasis on an operation title.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.util.Date;

public abstract class BaseFactoryReportNodeCreator implements ITechnologyFactoryReportNodeCreator
{
	private ArgumentTablePresenter argumentTablePresenter = new ArgumentTablePresenter();

	// Sets the operation's duration, from the node's creation before the operation until now
	@Override
	public void updateNodeFromEventArgs(RunUnitOperationNode node, TestObjectOperationEventArgs args)
	{
		Date startTime = node.getTime();
		if (startTime != null)
		{
			// Gives milliseconds, e.g. a node stamped at t and updated at t + 250 gets a duration
			// of 250. A node with no time keeps its duration unset.
			node.setDuration(ReportUtils.getCurrentDateTime().getTime() - startTime.getTime());
		}
	}

	protected String getOperationArgumentsPresentation(TestObjectOperationEventArgs args)
	{
		return getOperationArgumentsPresentation(args.getArguments());
	}

	protected String getOperationArgumentsPresentation(Object[] values)
	{
		return argumentTablePresenter.buildArgumentsTable(values);
	}

	protected String getOperationArgumentsPresentationAsDictionary(Object[] names, Object[] values)
	{
		return argumentTablePresenter.buildArgumentsTable(names, values);
	}

	// "Browser.launch" -> "Browser.<span class='emphasis'>launch</span>"
	protected String getBoldOperationTitle(String title)
	{
		// Without a dot, indexOf returns -1, so the prefix is empty and the whole title is
		// emphasized.
		int firstIndexOfChar = title.indexOf('.');
		return title.substring(0, firstIndexOfChar + 1) + "<span class='emphasis'>" + title.substring(firstIndexOfChar + 1) + "</span>";
	}
}
