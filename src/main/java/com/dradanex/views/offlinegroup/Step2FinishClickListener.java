/*
 * Debounced click handler for the step-2 finish button, created by the view binding; it calls
 * onFinishClicked on the fragment. DebouncingOnClickListener filters rapid repeat clicks, so a
 * fast double tap does not add step 3 twice.
 */
package com.dradanex.views.offlinegroup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class Step2FinishClickListener extends DebouncingOnClickListener {
    final OfflineGroupStep2Fragment fragment;
    final OfflineGroupStep2Fragment_ViewBinding binding;

    Step2FinishClickListener(OfflineGroupStep2Fragment_ViewBinding offlineGroupStep2Fragment_ViewBinding,
                             OfflineGroupStep2Fragment offlineGroupStep2Fragment) {
        this.binding = offlineGroupStep2Fragment_ViewBinding;
        this.fragment = offlineGroupStep2Fragment;
    }

    @Override
    public final void doClick(View v) {
        fragment.onFinishClicked();
    }
}
