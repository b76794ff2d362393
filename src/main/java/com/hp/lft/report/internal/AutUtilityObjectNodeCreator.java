/*
 * Adds an "Application Information" section to the node built by the utility-object base creator.
 * The section shows the event's additional info as a styled name and value table.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.util.Map;

public class AutUtilityObjectNodeCreator extends UtilityObjectReportNodeCreator{
	
	AutUtilityObjectNodeCreator(){
		super("Aut");
	}
	
	@Override
	public RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs args) {
		RunUnitOperationNode node = super.createNodeFromEventArgs(args);
		// The additional info must be a map of names to values. Keys and values come from the same
		// map, so each table row pairs them correctly.
		Map<String,Object> additionalInfo = (Map<String, Object>) args.getAdditionalInfo();
		String autPropsStr = "";
		// With an empty map the table string stays empty, yet the style block and the heading are
		// still appended.
		if (additionalInfo.size() > 0){
			ArgumentTablePresenter argumentTablePresenter = new ArgumentTablePresenter();
			autPropsStr = argumentTablePresenter.buildArgumentsTable(additionalInfo.keySet().toArray(), additionalInfo.values().toArray());
		}
		node.setHtmlDescription(new StringBuilder().append(node.getHtmlDescription()).
				append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>").
				append("<p><div class=data-label><hr><b>Application Information</b></div></p>").
				append(autPropsStr).toString());
		return node;
	}
}
