/*
 * Turns an SAP GUI session launch info into report text: presentAsJson copies its non-null fields
 * into a map, and present renders that map through MapValuePresenterHelper.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.sap.gui.SessionLaunchInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class SessionLaunchInfoArgumentPresenter implements ObjectValuePresenter {

	@Override
	public String present(Object object) 
	{
		// presentAsJson always returns a map, so this cast holds.
		final Map<String, Object> infoMap = (Map <String, Object>)this.presentAsJson(object);
		return MapValuePresenterHelper.presentMap(infoMap);
	}
	
	@Override
	public Object presentAsJson(Object object) 
	{
		SessionLaunchInfo info = (SessionLaunchInfo) object;
		// Null fields are left out entirely, so a launch info with only a client set yields a
		// single client entry.
		final Map<String, Object> infoMap = new HashMap<String, Object>();
	
		String strValue = info.getClient();
		if (strValue != null)
			infoMap.put("client", strValue);
		
		strValue = info.getUsername();
		if (strValue != null)
			infoMap.put("username", strValue);
		
		// the password is masked so it does not end up in the report
		strValue = info.getPassword();
		if (strValue != null)
			infoMap.put("password", "******");
		
		strValue = info.getServerDescription();
		if (strValue != null)
			infoMap.put("server description", strValue);
		
		strValue = info.getLanguage();
		if (strValue != null)
			infoMap.put("language", strValue);
		
		InetAddress ip = info.getServerIp();
		if (ip != null)
		{
			infoMap.put("server ip", ip);
			// The instance number is reported only alongside a server IP.
			infoMap.put("instance number", info.getInstanceNumber());
		}
			
		return infoMap;
	}
}
