/*
 * Packs int, long and boolean arrays into comma-separated strings and parses such strings back, so
 * an array can be kept as a single text value. Booleans are written as 1 and 0, and parsing never
 * throws: items that are not numbers become -1, or false, in their place.
 */
package com.dradanex.util;

import android.text.TextUtils;

public final class ArrayStrings {

    //p 将数字列表拼成逗号分隔的字符串
    public static String join(int[] array) {
        // {3,5,8} gives "3,5,8"; a null or empty array gives "".
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]);
                // The comma goes after every item except the last, so there is no trailing
                // separator.
                if (i < array.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    //p 将数字列表拼成逗号分隔的字符串
    public static String join(long[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]);
                if (i < array.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    //p 将布尔列表拼成逗号分隔的字符串(1/0)
    public static String join(boolean[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Written as 1 or 0 so parseBooleans can read it back with its greater-than-zero
                // test.
                sb.append(array[i] ? "1" : "0");
                if (i < array.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    //p 将逗号分隔的字符串解析为整数数组，无法解析的项为-1
    public static int[] parseInts(String packedString) {
        int[] array;
        // Null and "" both give a zero-length array rather than null.
        if (TextUtils.isEmpty(packedString)) {
            array = new int[0];
        } else {
            // String.split drops trailing empty items, so "1,2," gives two items, while "1,,2"
            // keeps an empty middle item that parses to -1.
            String[] items = packedString.split(",");
            array = new int[items.length];
            for (int i = 0; i < array.length; i++) {
                try {
                    array[i] = Integer.parseInt(items[i]);
                } catch (NumberFormatException e) {
                    // A stored -1 and an unparseable item read back the same; spaces count as
                    // unparseable, so "1, 2" gives {1,-1}.
                    array[i] = -1;
                }
            }
        }
        return array;
    }

    //p 将逗号分隔的字符串解析为长整数数组，无法解析的项为-1
    public static long[] parseLongs(String packedString) {
        long[] array;
        if (TextUtils.isEmpty(packedString)) {
            array = new long[0];
        } else {
            String[] items = packedString.split(",");
            array = new long[items.length];
            for (int i = 0; i < array.length; i++) {
                try {
                    array[i] = Long.parseLong(items[i]);
                } catch (NumberFormatException e) {
                    array[i] = -1;
                }
            }
        }
        return array;
    }

    //p 将逗号分隔的字符串解析为布尔数组，大于0为true
    public static boolean[] parseBooleans(String packedString) {
        boolean[] array;
        if (TextUtils.isEmpty(packedString)) {
            array = new boolean[0];
        } else {
            String[] items = packedString.split(",");
            array = new boolean[items.length];
            for (int i = 0; i < array.length; i++) {
                try {
                    // Any positive number is true: "2" gives true, while "0", "-1" and any
                    // non-number give false.
                    array[i] = Integer.parseInt(items[i]) > 0;
                } catch (NumberFormatException e) {
                    array[i] = false;
                }
            }
        }
        return array;
    }
}
