/*
 * Holds the app's identity strings as public static fields with no accessors. Each stays null
 * until something assigns it, so code that reads them early must cope with null.
 */
package com.dradanex;

/**
 * What the app knows about itself and the device, filled once in XApplication.onCreate and read
 * by the statistics, crash, config and feedback code.
 */
public final class AppInfo {

    public static String timeZone;
    public static String installationId;
    public static String installationUuid;
    public static String language;
    public static String country;
    /** versionName of the installed package */
    public static String version;
    /** the device's MAC address (DeviceIdentifier) */
    public static String deviceId;
}
