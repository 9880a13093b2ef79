/*
 * Background task that saves each url argument in turn to the recent media store.
 */
package tv.danmaku.ijk.media.example.content;

import android.os.AsyncTask;

/**
 * Adds each given url to the recent media store, off the main thread.
 */
public final class RecentMediaSaveTask extends AsyncTask<String, Void, Void> {

    private final RecentMediaStore store;

    public RecentMediaSaveTask(RecentMediaStore store) {
        this.store = store;
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            // A url given twice, or one already stored, is skipped inside save, so this loop never
            // creates duplicate rows.
            store.save(url);
        }
        return null;
    }
}
