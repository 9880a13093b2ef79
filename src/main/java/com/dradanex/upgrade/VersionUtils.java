/*
 * Compares version strings and checks them against the installed versionName. A string is split on
 * runs of non-alphanumeric characters and compared field by field: numerically when a field parses
 * as an int, otherwise above every number and then by string order. A string that is a prefix of a
 * longer one is older.
 */
package com.dradanex.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * 用于比较版本号的工具类。
 */
public final class VersionUtils {

    /**
     * 判定更新结果所指版本比手机上安装的新。
     */
    public static boolean needsUpdate(Context context, UpdateResult result) {
        // Without an app type the result never counts as an update, whatever its version.
        if (result == null || TextUtils.isEmpty(result.getAppType())) {
            return false;
        }
        return VersionUtils.isNewerThanInstalled(context, result.getVersion());
    }

    /**
     * 判定目标版本大于手机上安装的版本。
     * 如果目标版本为空，不认为目标版本比手机上安装的版本新。
     * <p>
     * 如果手机上没有能够识别的版本号，那么目标版本一定较新。
     */
    public static boolean isNewerThanInstalled(Context context, String targetVersion) {
        boolean needsUpdate = false;
        if (!TextUtils.isEmpty(targetVersion)) {
            String appVersion = null;
            try {
                // A missing package or a null versionName leaves appVersion empty, so any
                // non-empty target counts as newer.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore exception
            }
            if (TextUtils.isEmpty(appVersion)) {
                needsUpdate = true;
            } else {
                needsUpdate = compareVersions(targetVersion, appVersion) > 0;
            }
        }

        return needsUpdate;
    }

    public static int compareVersions(String target, String source) {
        return new VersionComparator().compare(target, source);
    }

    private static final class VersionComparator implements Comparator {

        @Override
        public final int compare(Object lhs, Object rhs) {
            return VersionComparator.compareVersionStrings((String) lhs, (String) rhs);
        }

        public static int compareVersionStrings(String first_version, String second_version) {
            // A null version sorts below any string, and two nulls are equal.
            if (first_version == null && second_version == null) {
                return 0;
            }
            if (first_version == null) {
                return -1;
            }
            if (second_version == null) {
                return 1;
            }

            // Split on any run of non-alphanumeric separators
            String[] first_version_fields = first_version.split("[^a-zA-Z0-9]+");
            String[] second_version_fields = second_version.split("[^a-zA-Z0-9]+");

            int n = Math.min(first_version_fields.length, second_version_fields.length);
            int i;

            // The loop runs to n inclusive so the step where the shorter array runs out is seen.
            // For example, "1.2" against "1.2.3" returns -1 at i = 2.
            for (i = 0; i <= n; ++i) {
                if (i == first_version_fields.length) {
                    if (i != second_version_fields.length) {
                        return -1;
                    }

                    break;
                }

                if (i == second_version_fields.length) {
                    return 1;
                }

                // A non-numeric field sorts above every numeric one: "1.beta" against "1.5" gives
                // MAX_VALUE - 5, which is positive.
                int first_int = Integer.MAX_VALUE;
                try {
                    first_int = Integer.parseInt(first_version_fields[i]);
                } catch (Exception e) {
                    // not a number: stays Integer.MAX_VALUE
                }

                int second_int = Integer.MAX_VALUE;
                try {
                    second_int = Integer.parseInt(second_version_fields[i]);
                } catch (Exception e) {
                    // not a number: stays Integer.MAX_VALUE
                }

                if (first_int != second_int) {
                    // A '-' is a separator, so parsed fields are never negative and this
                    // difference cannot overflow; callers use only its sign.
                    return first_int - second_int;
                }
                // Equal numbers can still differ as strings: "01" against "1" gives '0' - '1' =
                // -1, so "1.01" is older than "1.1". Two non-numeric fields are also ordered here.
                int strCompareInt = first_version_fields[i].compareTo(second_version_fields[i]);
                if (strCompareInt != 0) {
                    return strCompareInt;
                }
            }

            return 0;
        }

        private VersionComparator() {
        }

    }

}
