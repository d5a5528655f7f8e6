/*
 * Keeps the user's current choices in static fields, shared by the whole process: three
 * WorkstationConfiguration picks (action, location and sub-location), the user name and group id,
 * the barcode and scan key being handled, and an index into a scan list. Each field has a plain
 * static getter and setter, and nothing here resets them, so a value stays until a setter replaces
 * it. The fields are package-private, so code in this package can also read or write them
 * directly.
 */
package com.quarero.enterprisemobile;

import com.quarero.app.entities.WorkstationConfiguration;

public class ConfigurationSelection {
    static WorkstationConfiguration Action;
    static WorkstationConfiguration Location;
    static WorkstationConfiguration SubLocation;
    static String UserName;
    static String GroupId;
    static String CurrentBarcode;
    static String CurrentScanKey;
    /**
     * As an int field it starts at 0, so before any setter call it reads the same as a choice of
     * the first position.
     */
    static int SelectedScanItemIndex;
    public static int getSelectedScanItemIndex() {
        return SelectedScanItemIndex;
    }
    public static void setSelectedScanItemIndex(int selectedScanItemIndex) {
        SelectedScanItemIndex = selectedScanItemIndex;
    }

    public static String getCurrentScanKey() {
        return CurrentScanKey;
    }
    public static void setCurrentScanKey(String currentScanKey) {
        CurrentScanKey = currentScanKey;
    }

    public static String getGroupId() {
        return GroupId;
    }
    public static void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public static String getCurrentBarcode() {
        return CurrentBarcode;
    }
    public static void setCurrentBarcode(String currentBarcode) {
        CurrentBarcode = currentBarcode;
    }

    public static String getUserName() {
        return UserName;
    }
    public static void setUserName(String userName) {
        UserName = userName;
    }

    public static WorkstationConfiguration getLocation() {
        return Location;
    }
    public static void setLocation(WorkstationConfiguration location) {
        Location = location;
    }

    public static WorkstationConfiguration getSubLocation() {
        return SubLocation;
    }
    public static void setSubLocation(WorkstationConfiguration subLocation) {
        SubLocation = subLocation;
    }

    public static WorkstationConfiguration getAction() {
        return Action;
    }
    public static void setAction(WorkstationConfiguration action) {
        Action = action;
    }
}
