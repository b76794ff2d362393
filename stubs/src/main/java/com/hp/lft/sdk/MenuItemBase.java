// Stand-in for the LeanFT SDK (not available here): the base of the menu items that operations take.
package com.hp.lft.sdk;

public class MenuItemBase {
}
