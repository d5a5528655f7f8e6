/*
 * Keeps the chosen location, sub-location and action id in static fields, so one selection is
 * shared across the process until a setter overwrites it; the fields are package-visible too.
 */
package com.quarero.app.entities;

public class ConfigurationSelection {

	static String Location;
	
	static String SubLocation;
	
	static String ActionId;

	public static String getLocation() {
		return Location;
	}

	public static void setLocation(String location) {
		Location = location;
	}

	public static String getSubLocation() {
		return SubLocation;
	}

	public static void setSubLocation(String subLocation) {
		SubLocation = subLocation;
	}

	public static String getActionId() {
		return ActionId;
	}

	public static void setActionId(String actionId) {
		ActionId = actionId;
	}
}
