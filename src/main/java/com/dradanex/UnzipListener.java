package com.dradanex;

import com.dradanex.util.ZipExtractor;

final class UnzipListener implements ZipExtractor.ProgressListener {
    final SearchPageLoader loader;

    UnzipListener(SearchPageLoader loader2) {
        this.loader = loader2;
    }

    @Override
    public final void onProgress(int progress, int total) {
        String currentTag = SearchPageLoader.TAG;
    }
}
