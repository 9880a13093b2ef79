/*
 * Holds the fields read from a scanned QR code and classifies its url as a task or share link
 * using anchored regular expressions.
 */
package com.dradanex.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

@Data
public class QRCodeInfo {
    private static final Pattern TASK_PATTERN = Pattern.compile("^task:\\?infohash=(\\S*)$");
    private static final Pattern SHARE_PATTERN = Pattern.compile("^share:\\?path=(\\S*)$");
    private String did;
    private String name;
    private String connIp;
    private int connPort;
    private String url;

    public String getTashHash() {
        Matcher matcher = TASK_PATTERN.matcher(this.url);
        String hash = null;

        // For example, the url "task:?infohash=abc123" yields "abc123". Any other url, or one with
        // whitespace after the prefix, yields null.
        if (matcher.find() && matcher.groupCount() == 1) {
            hash = matcher.group(1);
        }

        return hash;
    }

    public boolean isTask() {
        return TASK_PATTERN.matcher(this.url).find();
    }

    public boolean isShare() {
        return SHARE_PATTERN.matcher(this.url).find();
    }
}
