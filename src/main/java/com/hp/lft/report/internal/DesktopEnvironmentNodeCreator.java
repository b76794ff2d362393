/*
 * Builds and then completes report nodes for operations on the environment factory.
 * createNodeFromEventArgs makes a node named after the invoked method, with its arguments as
 * parameters and as the HTML description. updateNodeFromEventArgs later appends the returned
 * environment's properties to that description. It therefore relies on the node already holding
 * the description set at creation.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.DesktopEnvironmentImpl;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesktopEnvironmentNodeCreator extends
		BaseFactoryReportNodeCreator {

	@Override
	public RunUnitOperationNode createNodeFromEventArgs(
			TestObjectOperationEventArgs args) {

		String operation = args.getMethodInfo().getName();
		Object[] arguments = args.getArguments();

		// For an operation named get the node name becomes EnvironmentFactory.get; Title and
		// TitleToolTip below are that fixed text whatever the operation is.
		String name = String.format("%s.%s", "EnvironmentFactory", operation);

		String objectType  = "EnvironmentFactory";
		List<TestObjectData> objectPath = new ArrayList<TestObjectData>();
		objectPath.add(new TestObjectData("EnvironmentFactory", ""));

		RunUnitOperationNode environmentNode = new RunUnitOperationNodeImpl();
		environmentNode.setName(name);
		environmentNode
				.setHtmlDescription(getOperationArgumentsPresentation(args));
		environmentNode.setObjectType("EnvironmentFactory");
		environmentNode.setTechnology("");
		environmentNode.setOperation(operation);
		environmentNode.setParameters(ReportUtils
				.argumentsToReportParameters(arguments));
		environmentNode.getReportAdditionalData().put("Title", "EnvironmentFactory.get");
		environmentNode.getReportAdditionalData().put("TitleToolTip", "EnvironmentFactory.get");

		return environmentNode;
	}

	@Override
	public void updateNodeFromEventArgs(RunUnitOperationNode node,
			TestObjectOperationEventArgs args) {
		Object result = args.getResult();

		// The result must be a non-null DesktopEnvironmentImpl; copying into a LinkedHashMap fixes
		// one iteration order, so the key and value arrays built below stay aligned position by
		// position.
		Map<String, String> resultProps = new LinkedHashMap<String, String>(((DesktopEnvironmentImpl)result).getEnvInfo());

		String desktopEnvPropsStr = "";
		// With no properties the table is left out, but the Environment Information heading is
		// still appended.
		if (resultProps.size()>0) {
			ArgumentTablePresenter argumentTablePresenter = new ArgumentTablePresenter();
			desktopEnvPropsStr = argumentTablePresenter.buildArgumentsTable(resultProps.keySet().toArray(), resultProps.values().toArray());
		}

		node.setHtmlDescription(    new StringBuilder().append(node.getHtmlDescription())
				.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>")
				.append("<p><div class=data-label><hr><b>Environment Information</b></div>").append("</p>")
				.append(desktopEnvPropsStr)
				.toString());

	}

}
