/*
 * Parses the base url once. addParam encodes each pair and appends it after any query the base
 * already has, and build can be called more than once.
 */
package com.dradanex.http;

import android.net.Uri;

/**
 * Appends query parameters to a base url.
 */
public final class UrlBuilder {

    private final Uri.Builder builder;

    public UrlBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public UrlBuilder addParam(String name, String value) {
        builder.appendQueryParameter(name, value);
        return this;
    }

    public String build() {
        return builder.build().toString();
    }
}
