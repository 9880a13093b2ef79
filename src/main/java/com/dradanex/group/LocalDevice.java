/*
 * A package-private static slot that is null until setAddress runs; each later call overwrites it.
 */
package com.dradanex.group;

/**
 * Holds this device's Wi-Fi P2P address once the platform has reported the device.
 */
public final class LocalDevice {
    static String address;

    static void setAddress(String deviceAddress) {
        address = deviceAddress;
    }
}
