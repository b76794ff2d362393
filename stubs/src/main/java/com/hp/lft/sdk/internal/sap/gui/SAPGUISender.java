// Stand-in for the LeanFT SDK (not available here): the SAP GUI session factory, the sender of its operations' events.
package com.hp.lft.sdk.internal.sap.gui;

public class SAPGUISender {
}
