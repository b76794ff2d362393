/*
 * Builds a report step node for an operation on a utility object whose display name is given at
 * construction.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

public class UtilityObjectReportNodeCreator extends BaseFactoryReportNodeCreator {
	
	private String utilityName;
	
	UtilityObjectReportNodeCreator(String utilityName) {
		this.utilityName = utilityName;
	}
	@Override
	public RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs operationEventArgs) {
		final String operation = operationEventArgs.getMethodInfo().getName();
		String name = this.utilityName + "." + operation;
		RunUnitOperationNode node = new RunUnitOperationNodeImpl();
		node.setName(name);	
		node.setHtmlDescription(getOperationArgumentsPresentation(operationEventArgs));
		// The object type is the name with spaces removed, so a utility named My Tool yields node
		// name My Tool.click but type MyTool.
		node.setObjectType(this.utilityName.replace(" ", ""));
		String operationTitle = this.getBoldOperationTitle(name);
		node.getReportAdditionalData().put("Title", operationTitle);
		node.getReportAdditionalData().put("TitleToolTip", name);
		return node;
	}
}
