/*
 * Two separate link helpers. Magnet matches a magnet URI whose query holds an xt=urn:btih hash and
 * returns that hash. createMapIntent parses an intent: URI into an Intent, removes any explicit
 * target component, and returns the Intent only when some activity resolves it.
 */
package com.dradanex.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link helpers: recognising magnet links, and turning an "intent:" link of a web page into the
 * Intent it describes.
 */
public final class IntentUtils {

    public static final Magnet MAGNET = new Magnet();

    public static final class Magnet {
        /**
         * The match is anchored at magnet:?, and the xt parameter may come first or after any '&'.
         * The hash must be 32 to 40 letters or digits; a longer run still matches, with only its
         * first 40 characters captured.
         */
        private static final Pattern PATTERN =
                Pattern.compile("^magnet:\\?(?:.*&)?xt=urn:btih:([0-9a-zA-Z]{32,40})", Pattern.CASE_INSENSITIVE);

        public boolean isPattern(String url) {
            return url != null && PATTERN.matcher(url).find();
        }

        /**
         * @return null when url is no magnet link, else [0] the info hash (lower case)
         */
        public String[] getParams(String url) {
            if (url == null) {
                return null;
            }
            Matcher m = PATTERN.matcher(url);
            if (!m.find()) {
                return null;
            }
            // Lower-casing with Locale.US gives the same hash whatever the device language.
            return new String[]{m.group(1).toLowerCase(Locale.US)};
        }
    }

    /**
     * @return the Intent an "intent:" link stands for when some activity takes it, else null
     */
    public static Intent createMapIntent(Context context, String url) {
        if (url == null || !url.startsWith("intent:")) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component limits resolution to activities that
            // accept links from a browser, not whatever component the link names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            Intent selector = intent.getSelector();
            if (selector != null) {
                // The selector gets the same treatment, since the system resolves through it when
                // it is present.
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return null;
            }
            return intent;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
