package com.dradanex.views.home;

import android.view.View;

import com.dradanex.ScanListener;

final class EmptyViewUpdater implements ScanListener {
    final LocalLibraryFragment fragment;

    EmptyViewUpdater(LocalLibraryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Once the scan ends the progress bar is hidden, so the empty view shows exactly when the
     * adapter has no items.
     */
    @Override
    public void onScanFinished() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.INVISIBLE);
        }
        if (fragment.mediaAdapter != null) {
            fragment.emptyView.setVisibility(fragment.progressBar.getVisibility() != View.VISIBLE
                    && fragment.mediaAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
        }
    }
}
