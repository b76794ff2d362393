/*
 * Creates a report node from an operation's event args, and later updates that node from the args.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

public interface ITechnologyFactoryReportNodeCreator
{
	RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs args);

	void updateNodeFromEventArgs(RunUnitOperationNode node, TestObjectOperationEventArgs args);
}
