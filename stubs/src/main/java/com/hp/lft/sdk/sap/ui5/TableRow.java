// Stand-in for the LeanFT SDK (not available here): a row of a SAP UI5 table.
package com.hp.lft.sdk.sap.ui5;

public class TableRow {
}
