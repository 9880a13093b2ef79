/*
 * Scan-finished callback for LocalMediaFragment: it hides the spinner, then shows the empty view
 * only when the adapter has no groups.
 */
package com.dradanex.views.home;

import android.view.View;

import com.dradanex.MediaScanTask;

final class TaskProgressListener implements MediaScanTask.ScanListener {

    final LocalMediaFragment owner;

    TaskProgressListener(LocalMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanFinished() {
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.INVISIBLE);
        }
        if (owner.adapter != null) {
            // The spinner was just made INVISIBLE, so whenever progressBar exists the first test
            // is false and getGroupCount decides: 0 groups gives VISIBLE, any group gives GONE.
            owner.emptyView.setVisibility((owner.progressBar != null && owner.progressBar.getVisibility() == View.VISIBLE) ||
                    owner.adapter.getGroupCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
