/*
 * Turns raw numbers into display strings: byte counts and rates into B/KB/MB/GB text, second
 * counts into clock-style durations or localized two-unit time-left phrases, and it also reports
 * the active network's type. The methods are static and independent. formatSpeed only appends "/s"
 * to formatSize's result, and formatTimeLeft takes its wording from string resources through the
 * passed Context.
 */
package com.dradanex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradanex.R;

import java.text.DecimalFormat;

public final class FormatUtil {
	public static String formatSpeed(long speed) {
		return formatSize(speed) + "/s";
	}

	/**
	 * Divides by 1024 at each step. Below 100 of a unit it shows two decimals, and from 100 to
	 * 1023 it shows a truncated whole number: 1536 gives 1.5 and "1.50 KB", and 204800 gives "200
	 * KB". At 1024 GB or more no branch matches, so the result is null.
	 */
	public static String formatSize(long size) {
		String fs = null;
		// The pattern does not force an integer digit, but every branch that uses it has s of at
		// least 1, so a leading digit still appears. The decimal separator follows the default
		// locale.
		final DecimalFormat df = new DecimalFormat(".00");
		if (size < 1024) {
			fs = size + " B";
		} else {
			double s = size / 1024.;
			if (s < 100) {
				fs = df.format(s) + " KB"; // xx.xx KB
			} else if (s < 1024) {
				fs = (long) s + " KB"; // xxxx KB
			} else {
				s = s / 1024;
				if (s < 100) {
					fs = df.format(s) + " MB"; // xx.xx MB
				} else if (s < 1024) {
					fs = (long) s + " MB"; // xxxx MB
				} else {
					s = s / 1024;
					if (s < 100) {
						fs = df.format(s) + " GB"; // xx.xx GB
					} else if (s < 1024) {
						fs = (long) s + " GB"; // xxxx GB
					}
				}
			}
		}
		return fs;
	}

	public static String formatDuration(long duration) {
		String durationStr = "N/A";
		// Takes whole seconds. 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05", while
		// 125 has no hours and gives "02:05". Negative input stays "N/A".
		if (duration >= 0) {
			int hours = (int) (duration / 3600);
			int minutes = (int) (duration % 3600 / 60);
			int seconds = (int) (duration % 60);
			if (hours > 0) {
				durationStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
			} else {
				durationStr = String.format("%02d:%02d", minutes, seconds);
			}
		}
		return durationStr;
	}

	/**
	 * get string of time left
	 * 
	 * @param timeLeft
	 *            time left in seconds
	 */
	public static String formatTimeLeft(Context context, long timeLeft) {
		String timeLeftStr = "N/A";
		if (timeLeft >= 0) {
			int years = 0;
			int months = 0;
			int days = 0;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			// A year counts as 365 days and a month as 30 days, and days are taken from the
			// remainder within such a month. Each smaller unit is computed only when the unit two
			// steps larger is zero, which always holds in the branch below that prints it next to
			// its larger neighbour. For 90061 (1 day, 1 h, 1 min, 1 s), minutes and seconds are
			// forced to 0 and the day_hour format gets 1 and 1.
			years = (int) (timeLeft / 31536000);
			months = (int) (timeLeft % 31536000 / 2592000);
			days = years == 0 ? (int) (timeLeft % 2592000 / 86400) : 0;
			hours = months == 0 ? (int) (timeLeft % 86400 / 3600) : 0;
			minutes = days == 0 ? (int) (timeLeft % 3600 / 60) : 0;
			seconds = hours == 0 ? (int) (timeLeft % 60) : 0;
			if (years > 0) {
				if (months > 0) {
					timeLeftStr = context.getString(R.string.notification_time_left_format_year_month, years, months);
				} else {
					timeLeftStr = context.getString(R.string.notification_time_left_format_year, years);
				}
			} else if (months > 0) {
				if (days > 0) {
					timeLeftStr = context.getString(R.string.notification_time_left_format_month_day, months, days);
				} else {
					timeLeftStr = context.getString(R.string.notification_time_left_format_month, months);
				}
			} else if (days > 0) {
				if (hours > 0) {
					timeLeftStr = context.getString(R.string.notification_time_left_format_day_hour, days, hours);
				} else {
					timeLeftStr = context.getString(R.string.notification_time_left_format_day, days);
				}
			} else if (hours > 0) {
				if (minutes > 0) {
					timeLeftStr = context.getString(R.string.notification_time_left_format_hour_min, hours, minutes);
				} else {
					timeLeftStr = context.getString(R.string.notification_time_left_format_hour, hours);
				}
			} else if (minutes > 0) {
				if (seconds > 0) {
					timeLeftStr = context.getString(R.string.notification_time_left_format_min_secs, minutes, seconds);
				} else {
					timeLeftStr = context.getString(R.string.notification_time_left_format_min, minutes);
				}
			} else {
				timeLeftStr = context.getString(R.string.notification_time_left_format_secs, seconds);
			}
		}
		return timeLeftStr;
	}

	/**
	 * Returns ConnectivityManager's type constant for the active network. It returns null when the
	 * service is unavailable or no network is active, and the boxed Integer lets callers see that
	 * null.
	 */
	public static Integer getNetworkType(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Integer networkType;
		if (connectivityManager == null) {
			networkType = null;
		} else {
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			networkType = networkInfo == null ? null : networkInfo.getType();
		}
		return networkType;
	}
}
