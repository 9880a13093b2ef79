/*
 * Debounced click handler for the step-3 back button, created by the view binding; it calls
 * onBackClicked on the fragment. DebouncingOnClickListener filters rapid repeat clicks, so a fast
 * double tap runs the removal once.
 */
package com.dradanex.views.offlinegroup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class Step3BackClickListener extends DebouncingOnClickListener {
    final OfflineGroupStep3Fragment fragment;
    final OfflineGroupStep3Fragment_ViewBinding binding;

    Step3BackClickListener(OfflineGroupStep3Fragment_ViewBinding offlineGroupStep3Fragment_ViewBinding,
                           OfflineGroupStep3Fragment offlineGroupStep3Fragment) {
        this.binding = offlineGroupStep3Fragment_ViewBinding;
        this.fragment = offlineGroupStep3Fragment;
    }

    @Override
    public final void doClick(View v) {
        fragment.onBackClicked();
    }
}
