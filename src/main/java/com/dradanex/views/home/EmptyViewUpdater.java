/*
 * Runs when a media scan ends. It hides the local library's progress bar and shows the empty view
 * only when the adapter has no items.
 */
package com.dradanex.views.home;

import android.view.View;

import com.dradanex.MediaScanTask;

final class EmptyViewUpdater implements MediaScanTask.ScanListener {
    final LocalLibraryFragment fragment;

    EmptyViewUpdater(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScanFinished() {
        // The progress bar may not exist yet, so it is checked before it is hidden.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.INVISIBLE);
        }
        if (fragment.adapter != null) {
            // The bar was just made invisible, so the visibility test passes whenever a bar
            // exists. For example, 0 items gives VISIBLE and 3 items give GONE.
            fragment.emptyView.setVisibility((fragment.progressBar == null
                    || fragment.progressBar.getVisibility() != View.VISIBLE)
                    && fragment.adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
        }
    }
}
