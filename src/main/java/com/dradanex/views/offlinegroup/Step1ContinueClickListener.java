/*
 * Opens step 2, using the step-1 seek bar's progress as the other-member count. The new fragment
 * is added on top of step 1 in the activity's container, so removing it later shows step 1 again.
 */
package com.dradanex.views.offlinegroup;

import com.dradanex.R;
import android.view.View;

final class Step1ContinueClickListener implements View.OnClickListener {
    final OfflineGroupStep1Fragment step1Fragment;

    Step1ContinueClickListener(OfflineGroupStep1Fragment fragment1) {
        step1Fragment = fragment1;
    }

    @Override
    public final void onClick(View v) {
        OfflineGroupActivity activity = step1Fragment.activity;
        OfflineGroupStep2Fragment fragment = OfflineGroupStep2Fragment.newInstance(step1Fragment.seekBar.getProgress());
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }
}
