/*
 * Finds a MAC address string for the device and caches it for the process. It asks WifiManager
 * first, then reads the wlan0 and then the eth0 address file under /sys through a shell cat. The
 * first source that gives a non-empty string is used.
 */
package com.dradanex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class DeviceIdentifier {

    private static String cachedAddress;

    public static synchronized String getMacAddress(Context context) {
        // Only a non-empty address is cached, so when every source fails the whole lookup runs
        // again on the next call.
        if (cachedAddress == null) {
            String macString = readWifiMac(context);
            if (TextUtils.isEmpty(macString)) {
                macString = readFirstLine("/sys/class/net/wlan0/address");
            }
            if (TextUtils.isEmpty(macString)) {
                macString = readFirstLine("/sys/class/net/eth0/address");
            }
            if (!TextUtils.isEmpty(macString)) {
                cachedAddress = macString;
            }
        }

        String result = cachedAddress;
        // Callers get "" rather than null when nothing was found.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    //p 读取wifi的mac地址
    private static String readWifiMac(Context context) {
        try {
            // Any exception in this block is swallowed and reported as "", which lets the file
            // fallbacks run.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            if (wifi == null) {
                info = null;
            } else {
                info = wifi.getConnectionInfo();
            }
            // From Android 6 getMacAddress returns the fixed placeholder 02:00:00:00:00:00, which
            // counts as not found so that the fallbacks run.
            if (info != null && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            //# ignore
        }
        return "";
    }

    private static String readFirstLine(String filePath) {
        String result = "";
        String line = "";
        try {
            // Runs cat in a child process and reads its standard output; when the file is missing
            // the output is empty and "" comes back.
            Process process = Runtime.getRuntime().exec("cat " + filePath);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(reader);
            // Stops at the first line and trims it, so a trailing newline or spaces do not end up
            // in the address.
            for (; line != null; ) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    result = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
