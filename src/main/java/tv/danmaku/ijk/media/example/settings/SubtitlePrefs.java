/*
 * Reads and writes player and subtitle-search settings in the application's default shared
 * preferences. Most keys are literal strings, but the player type and the MediaCodec flag use keys
 * from string resources, so those resource keys must match whatever screen writes the values.
 */
package tv.danmaku.ijk.media.example.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.danmaku.ijk.media.example.R;

public final class SubtitlePrefs {
    public Context context;
    public SharedPreferences prefs;

    public SubtitlePrefs(Context context) {
        // The application context is held rather than the caller's, so this object never keeps an
        // activity alive.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public final boolean isAutoSearchSubtitle() {
        return this.prefs.getBoolean("pref.auto_search_subtitle", true);
    }

    public final boolean isAutoTranslateSubtitle() {
        return this.prefs.getBoolean("pref.auto_translate_subtitle", true);
    }

    public final String getSubtitleUrl() {
        return this.prefs.getString("pref.opensubtitles_url", "http://api.opensubtitles.org:80/xml-rpc");
    }

    public final String getUsername() {
        return this.prefs.getString("pref.opensubtitles_user", "");
    }

    public final String getPassword() {
        return this.prefs.getString("pref.opensubtitles_passwd", "");
    }

    public final String getUserAgent() {
        return this.prefs.getString("pref.opensubtitles_useragent", "MX Player V1");
    }

    /**
     * The player type is stored as text. A missing key reads as "" and unparsable text also falls
     * back to 0, so "2" gives 2 while "" or "abc" gives 0.
     */
    public final int getPlayerType() {
        String key = this.context.getString(R.string.pref_key_player);
        int type = 0;
        try {
            type = Integer.valueOf(this.prefs.getString(key, ""));
        } catch (NumberFormatException e) {}
        return type;
    }

    public final boolean isHwDecoderEnabled() {
        return this.prefs.getBoolean("pref.use_hw_decoer", true);
    }

    public final boolean isPlayLastPosition() {
        return this.prefs.getBoolean("pref.play_last_position", true);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so
     * isUsingMediaCodec sees the new value straight away.
     */
    public final void setUsingMediaCodec(boolean preferMediaCodec) {
        String key = this.context.getString(R.string.pref_key_using_media_codec);
        this.prefs.edit().putBoolean(key, preferMediaCodec).apply();
    }

    public final boolean isUsingMediaCodec() {
        String key = this.context.getString(R.string.pref_key_using_media_codec);
        return this.prefs.getBoolean(key, false);
    }
}
