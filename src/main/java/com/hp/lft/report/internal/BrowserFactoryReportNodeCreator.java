/*
 * Builds the report node for a browser-launching call and, once the call returns a browser, adds
 * that browser's properties to it. The constructor reads overridden web environment info once.
 * When that info is present it replaces the call's arguments and supplies the browser type shown
 * in the title; otherwise the type comes from the first argument. updateNodeFromEventArgs appends
 * a Browser Information section with the lab name, an optional results link and a property table.
 */
package com.hp.lft.report.internal;

import com.google.gson.JsonParseException;
import com.hp.lft.common.MapUtils;
import com.hp.lft.common.StringUtils;
import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.web.Browser;
import com.hp.lft.sdk.web.BrowserDescription;
import com.hp.lft.sdk.web.BrowserType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrowserFactoryReportNodeCreator extends BaseFactoryReportNodeCreator {
	private final Logger logger = LogFactory.getLogger(BrowserFactoryReportNodeCreator.class.getName());
	private String labName;
	private Map overriddenEnvInfo;

	public BrowserFactoryReportNodeCreator(String labName){
		this.labName = labName;
		try {
			// If the JSON cannot be parsed, the field stays null, and nodes fall back to values
			// taken from the call's own arguments.
			overriddenEnvInfo = new OverriddenEnvInfoProvider().getOverriddenEnvInfo("web");
		} catch (JsonParseException e) {
			logger.error("env var JSON is not valid, code values will be reported", e);
		}
	}

	@Override
	public RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs args) {
		String operation = args.getMethodInfo().getName();
		// This stays "Browser" when there are no arguments and no override.
		String browserType = "Browser";
		Object[] arguments = args.getArguments();
		String name = String.format("%s.%s", browserType, operation);
		String objectType = "Browser";
		String technology = "Web";
		List<TestObjectData> objectPath = new ArrayList<>();
		objectPath.add(new TestObjectData("Web.Browser", browserType));

		if(overriddenEnvInfo != null){
			browserType = (String) MapUtils.getIgnoreCase(overriddenEnvInfo,"browserType");
			// The arguments are replaced before the description and parameters are built below, so
			// the report shows the overriding map instead of the values passed in code.
			args.setArguments(new Object[]{overriddenEnvInfo});
		}
		else if (arguments != null && arguments.length > 0) {
			Object firstArgument = arguments[0];
			// The enum is recognised by its simple class name before the cast to BrowserType.
			if ((firstArgument.getClass().isEnum() && firstArgument.getClass().getSimpleName().equals("BrowserType"))) {
				browserType = ((BrowserType) firstArgument).getBrowserTypeString();
			} else {
				// A description with no type, or any other kind of argument, leaves an empty type,
				// and the title then gets empty parentheses.
				BrowserDescription browserDescription = firstArgument instanceof BrowserDescription ? (BrowserDescription) firstArgument : null;
				if(browserDescription != null && browserDescription.getType() != null)
					browserType = browserDescription.getType().getBrowserTypeString();
				else
					browserType = "";
			}
		}
		RunUnitOperationNode browserNode =  new RunUnitOperationNodeImpl();
		browserNode.setName(name);
		browserNode.setHtmlDescription(getOperationArgumentsPresentation(args));
		browserNode.setObjectType(objectType);
		browserNode.setTechnology(technology);
		browserNode.setOperation(operation);
		browserNode.setParameters(ReportUtils.argumentsToReportParameters(args.getArguments()));
		// For example, operation launch with type X gives the title Browser.launch("X"); an empty
		// type gives Browser.launch(). The plain title becomes the tooltip and the bold form
		// becomes the title.
		browserType = StringUtils.isNullOrEmpty(browserType) ? "" : "\"" + browserType + "\"";
		String title = String.format("%s(%s)", browserNode.getName(), browserType);
		String titleToolTip = title;
		title = getBoldOperationTitle(titleToolTip);
		browserNode.getReportAdditionalData().put("Title", title);
		browserNode.getReportAdditionalData().put("TitleToolTip",titleToolTip);
		return browserNode;
	}

	@Override
	public void updateNodeFromEventArgs(RunUnitOperationNode node, TestObjectOperationEventArgs args) {
		Object result = args.getResult();
		// Only a Browser result adds information; any other result leaves the node as it was
		// created.
		if (!(result instanceof Browser)) {
			return;
		}

		// Insertion order keeps the table rows in the order getInfo returns them.
		Map<String, String> resultProps = new LinkedHashMap<String, String>();
		String prettyLabName = prettifyLabName();
		String browserTitle =  prettyLabName.isEmpty() ? "" : "Launched on " + prettyLabName;
		String externalReportLink = node.getExternalReportLink();
		String externalReportHtml = StringUtils.isNullOrEmpty(externalReportLink) ? "" : "(<a href=\""+externalReportLink+"\">Show results</a>)";


		try {
			resultProps.putAll(((ApplicationContextProvider) result).getInfo());
		} catch (GeneralLeanFtException e) {
			// On failure the stack trace is printed and the table is left out, but the heading,
			// lab text and link are still added.
			e.printStackTrace();
		}


		String browserPropsStr = "";
		if (resultProps.size() > 0){
			ArgumentTablePresenter argumentTablePresenter = new ArgumentTablePresenter();
			browserPropsStr = argumentTablePresenter.buildArgumentsTable(resultProps.keySet().toArray(), resultProps.values().toArray());
		}
		node.setHtmlDescription(new StringBuilder().append(node.getHtmlDescription()).
				append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>").
				append("<p><div class=data-label><hr><b>Browser Information</b></div>").
				append(browserTitle).
				append(" ").
				append(externalReportHtml).
				append("</p>").
				append(browserPropsStr).toString());
	}

	/**
	 * Returns "" for a null or empty lab name, so no "Launched on" text appears. srf, in any
	 * letter case, maps to a longer display name, and any other name is shown as given.
	 */
	private String prettifyLabName() {
		if (StringUtils.isNullOrEmpty(labName)) return "";
		if (labName.equalsIgnoreCase("srf")) {
			return "StormRunner Functional";
		}
		return labName;
	}

}
