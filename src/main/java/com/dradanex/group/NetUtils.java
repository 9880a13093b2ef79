/*
 * Network and content helpers. getP2pAddress walks every interface and keeps one whose name
 * contains p2p and whose formatted MAC matches macHex, ignoring case. getHardwareAddress formats a
 * MAC for that comparison. getFilePathFromUri reads a single column from a content query.
 */
package com.dradanex.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class NetUtils {

    /**
     * Returns the first non-loopback IPv4 address on an interface whose name contains "p2p", whose
     * hardware address is macHex, and which contains "192.168.49.". Returns "" when none is found or on any exception.
     */
    public static String getP2pAddress(String macHex) {
        String address = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // getHardwareAddress enumerates all interfaces again for each candidate, so every
                // MAC check costs a full scan.
                if (getHardwareAddress(intf.getName()).equalsIgnoreCase(macHex) && intf.getName().contains("p2p")) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress inetAddr : addrs) {
                        if (!inetAddr.isLoopbackAddress()) {
                            String sAddr = inetAddr.getHostAddress().toLowerCase();
                            boolean isIPv4 = inetAddr instanceof Inet4Address;
                            if (isIPv4 && sAddr.contains("192.168.49.")) {
                                return sAddr;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return address;
    }

    private static String getHardwareAddress(String interfaceName) {
        String address = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // With a null name no interface is skipped, so the MAC of the first enumerated
                // interface is returned.
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // A matched interface without a hardware address ends the search at once with the
                // empty result.
                if (mac == null) return address;
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon: bytes 0x0A and 0xFF give
                // "0A:FF:", and removing the trailing colon then gives "0A:FF".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {

        }
        return address;
    }

    public static String getFilePathFromUri(Context context, Uri uri,
                                            String selection, String[] args) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };

        try {
            // Only the _data column is requested; the caller's selection and args filter the rows,
            // and no sort order is given.
            cursor = context.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Throws IllegalArgumentException if the provider has no _data column; the finally
            // block still closes the cursor.
            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
