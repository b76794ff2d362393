/*
 * Builds a report step node for an operation performed on an SAP GUI session, naming it after the
 * invoked method and tagging it with a fixed session type and technology.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

public class SapGuiFactoryReportNodeCreator extends BaseFactoryReportNodeCreator {

	@Override
	public RunUnitOperationNode createNodeFromEventArgs( TestObjectOperationEventArgs operationEventArgs ) {
		final String ActionPerformer = "Session";
		final String SAPTechnology = "SAPGUI";
		final String SessionLeanFTType = "GuiSession";
		
		final String operation = operationEventArgs.getMethodInfo().getName();
		// For an invoked method close this gives Session.close, used as the node name, the plain
		// tooltip and, in bold, the title.
		final String name =  ActionPerformer+ '.'+ operation;
	
		final RunUnitOperationNode sapNode = new RunUnitOperationNodeImpl();
		sapNode.setName( name );	
		sapNode.setHtmlDescription(getOperationArgumentsPresentation(operationEventArgs));
		sapNode.setObjectType(SessionLeanFTType);
		sapNode.setTechnology(SAPTechnology);
		sapNode.setOperation(operation);
		String operationTitle = this.getBoldOperationTitle(name);
		sapNode.getReportAdditionalData().put("Title", operationTitle);
		sapNode.getReportAdditionalData().put("TitleToolTip", name);
		
		return sapNode;
	}
}
