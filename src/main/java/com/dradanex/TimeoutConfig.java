/*
 * Holds one app-wide, writable timeout of 20 seconds (1000 × 20 ms).
 */
package com.dradanex;

public final class TimeoutConfig {
    public static long timeoutMillis = 1000L * 20L;
}
