/*
 * Progress listener for search-page extraction that ignores every progress callback.
 */
package com.dradanex;

import com.dradanex.util.ZipExtractor;

final class UnzipListener implements ZipExtractor.ProgressListener {
    final SearchPageLoader loader;

    UnzipListener(SearchPageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onProgress(int progress, int total) {
    }
}
