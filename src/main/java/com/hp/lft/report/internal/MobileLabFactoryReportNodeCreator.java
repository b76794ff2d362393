/*
 * Builds report nodes for mobile device-lock operations and, when the call returns a Device,
 * appends device information. If override info of type "mobile" is loaded, the title is
 * "Device.Lock" and the override map replaces the event's arguments. Otherwise the title comes
 * from the lock method and its first argument, for example Device.Lock("Pixel").
 * updateNodeFromEventArgs adds a lab label, an optional external results link and a table of the
 * device's info properties.
 */
package com.hp.lft.report.internal;

import com.google.gson.JsonParseException;
import com.hp.lft.common.StringUtils;
import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.mobile.Device;
import com.hp.lft.sdk.mobile.DeviceDescription;
import com.hp.lft.sdk.mobile.DeviceInfo;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobileLabFactoryReportNodeCreator extends BaseFactoryReportNodeCreator {
    private final String labName;

    public MobileLabFactoryReportNodeCreator(String labName){
        super();
        this.labName = labName;
    }
    /**
     * Null when no override of type "mobile" exists or its JSON is invalid; this decides which
     * title path createNodeFromEventArgs takes.
     */
    private Map overriddenEnvInfo;
    private final Logger logger = LogFactory.getLogger(MobileLabFactoryReportNodeCreator.class.getName());

    {
        // This initializer follows the logger field in source order, so logger is already set when
        // the catch block uses it.
        try {
            overriddenEnvInfo = new OverriddenEnvInfoProvider().getOverriddenEnvInfo("mobile");
        } catch (JsonParseException e) {
            logger.error("env var JSON is not valid, code values will be reported", e);
        }
    }

    @Override
    public RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs args) {
        String objectType = "Device";
        String technology = "Mobile";

        Object[] eventArguments = args.getArguments();
        //note that we are creating operation title in different ways if we need to override env info or not, because different values are required
        String operationTitle = "";
        Object arguments = null;
        String name;

        if (overriddenEnvInfo != null) {
            //if env info is overridden, use the default title and report the overridden info as the arguments
            operationTitle = getDefault();
            name = getDeviceLock();
            // Replacing the event's arguments makes the description and parameters below present
            // the override map instead of the real call arguments.
            args.setArguments(new Object[]{overriddenEnvInfo});
        } else {
            if (eventArguments != null && eventArguments.length > 0) {
                arguments = eventArguments[0];
                operationTitle = getOperationTitle(args.getMethodInfo(), arguments);
            }
            // An empty title comes from missing arguments, a null description or info, or an empty
            // name passed to lockDeviceByName; the method name then serves as both title and node
            // name, otherwise the node is named "Device.Lock".
            if (operationTitle != null && operationTitle.isEmpty()) {
                operationTitle = args.getMethodInfo().getName();
                name = operationTitle;
            } else {
                name = getDeviceLock();
            }
        }

        RunUnitOperationNode mobileNode = new RunUnitOperationNodeImpl();
        mobileNode.setName(name);
        mobileNode.setHtmlDescription(getOperationArgumentsPresentation(args));
        mobileNode.setObjectType(objectType);
        mobileNode.setTechnology(technology);
        mobileNode.setParameters(ReportUtils.argumentsToReportParameters(args.getArguments()));

        // The tooltip keeps the plain title, while the Title entry gets the bold form.
        String operationToolTip = operationTitle;
        operationTitle = getBoldOperationTitle(operationTitle);
        mobileNode.getReportAdditionalData().put("Title", operationTitle);
        mobileNode.getReportAdditionalData().put("TitleToolTip", operationToolTip);
        return mobileNode;
    }

    /**
     * Unknown method names fall back to the plain "Device.Lock" title.
     */
    private String getOperationTitle(Method methodInfo, Object argument) {
        switch (methodInfo.getName()) {
            case "lockDeviceByName":
                return getDeviceByName(argument);
            case "lockDevice":
                return lockDeviceByDescription(argument);
            case "lockDeviceByInfo":
            case "tryLockDeviceByInfo":
                return getLockDeviceByInfo(argument);
            default:
                return getDefault();
        }
    }

    /**
     * A null description returns "" so the caller falls back to the method name; an unnamed
     * description gives plain "Device.Lock".
     */
    private String lockDeviceByDescription(Object arguments) { DeviceDescription dd = (DeviceDescription) arguments;
        if (dd == null) return "";
        String name = dd.getName();
        if (name == null || name.isEmpty()) {
            return getDeviceLock();
        } else {
            return getFormattedName(name);
        }
    }

    private String getDefault() {
        return getDeviceLock();
    }

    /**
     * If reading the name throws, the name stays null and the title is plain "Device.Lock".
     */
    private String getLockDeviceByInfo(Object argument) {
        DeviceInfo di = (DeviceInfo) argument;
        if (di == null) return "";
        String name = null;
        try {
            name = di.getName();
        } catch (GeneralLeanFtException e) {
            e.printStackTrace();
        }
        return name == null || name.isEmpty() ? getDeviceLock() : getFormattedName(name);
    }

    /**
     * Unlike the other helpers, an empty name returns "" rather than "Device.Lock", so the title
     * falls back to the method name.
     */
    private String getDeviceByName(Object argument) {
        String name = (String) argument;
        if (name == null || name.isEmpty()) {
            return "";
        } else {
            return getFormattedName(name);
        }
    }

    private String getFormattedName(String nameToReplace) {
        // Inner quotes are escaped; for example, a name of a"b becomes Device.Lock("a\"b").
        nameToReplace = "\"" + nameToReplace.replace("\"", "\\\"") + "\"";
        return String.format("%s(%s)", getDeviceLock(), nameToReplace);
    }

    private String getDeviceLock() {
        return "Device.Lock";
    }

    @Override
    public void updateNodeFromEventArgs(RunUnitOperationNode node, TestObjectOperationEventArgs args) {
        Object result = args.getResult();

        // Results that are not a Device leave the node untouched, not even the base-class update
        // runs.
        if (!(result instanceof Device)) {
            return;
        }

        Map<String, String> resultProps = new LinkedHashMap<>();

        // extract lab name (if external)
        String prettyLabName = prettifyLabName();
        // For example, labName "srf" gives "Locked in StormRunner Functional", while
        // "MobileCenter" in any case gives no label.
        String deviceTitle = (!prettyLabName.isEmpty() && !prettyLabName.equalsIgnoreCase("mobilecenter")) ?
                "Locked in " + prettyLabName : "";

        // extract test report link (if external)
        String externalReportLink = node.getExternalReportLink();
        String externalReportHtml = StringUtils.isNullOrEmpty(externalReportLink) ? "" :
                String.format("(<a href=\"%s\">Show results</a>)", externalReportLink);

        // collect all other properties:
        try {
            // Assumes the Device result is also an ApplicationContextProvider; if getInfo throws,
            // the map stays empty and no table is built.
            resultProps.putAll(((ApplicationContextProvider) result).getInfo());
        } catch (GeneralLeanFtException e) {
            e.printStackTrace();
        }

        String devicePropsStr = "";
        if (resultProps.size()>0) {
            ArgumentTablePresenter argumentTablePresenter = new ArgumentTablePresenter();
            devicePropsStr = argumentTablePresenter.buildArgumentsTable(resultProps.keySet().toArray(), resultProps.values().toArray());
        }

        // With no label and no link the paragraph still holds a single space between the empty
        // parts.
        node.setHtmlDescription(node.getHtmlDescription() + "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>" +
                "<p><div class=data-label><hr><b>Device Information</b></div>" + deviceTitle + " " + externalReportHtml + "</p>" + devicePropsStr);
    }

    private String prettifyLabName() {
        if (StringUtils.isNullOrEmpty(this.labName))
            return "";
        if (this.labName.equalsIgnoreCase("srf"))
            return "StormRunner Functional";
        else
            return this.labName;
    }
}
