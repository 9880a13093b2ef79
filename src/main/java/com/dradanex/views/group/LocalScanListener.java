/*
 * Runs when a media scan finishes: it hides the progress bar and then updates the empty message
 * from the adapter's item count.
 */
package com.dradanex.views.group;

import android.view.View;

import com.dradanex.MediaScanTask;

final class LocalScanListener implements MediaScanTask.ScanListener {
    final LocalLibraryFragment fragment;

    LocalScanListener(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScanFinished() {
        // Null checks cover a scan that ends before the view or the adapter exists. With no
        // adapter, the empty view is left for onLoadFinished to set.
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setVisibility(View.INVISIBLE);
        }

        if (this.fragment.adapter != null) {
            // Shows the empty message only when the progress bar is not visible (or absent) and
            // the adapter has zero items; otherwise it hides it.
            this.fragment.emptyView.setVisibility((this.fragment.progressBar == null
                    || this.fragment.progressBar.getVisibility() != View.VISIBLE)
                    && this.fragment.adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
        }

    }
}
