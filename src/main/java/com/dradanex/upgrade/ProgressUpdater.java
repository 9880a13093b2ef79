/*
 * Applies one progress percentage to the activity's bar. At 100 or more it re-enables the update
 * button and restores its label, so the next tap installs the finished file.
 */
package com.dradanex.upgrade;

import com.dradanex.R;

final class ProgressUpdater implements Runnable {
    final NewVersionActivity owner;
    final int progress;

    ProgressUpdater(NewVersionActivity owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        owner.progressBar.setProgress(progress);
        if (progress >= 100) {
            owner.updateButton.setEnabled(true);
            owner.updateButton.setText(R.string.new_version_update);
        }
    }
}
