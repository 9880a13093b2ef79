/*
 * Debounced click handler for the step-2 back button, created by the view binding; it calls
 * onBackClicked on the fragment. DebouncingOnClickListener filters rapid repeat clicks, so a fast
 * double tap runs the removal once.
 */
package com.dradanex.views.offlinegroup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class Step2BackClickListener extends DebouncingOnClickListener {
    final OfflineGroupStep2Fragment fragment;
    final OfflineGroupStep2Fragment_ViewBinding binding;

    Step2BackClickListener(OfflineGroupStep2Fragment_ViewBinding offlineGroupStep2Fragment_ViewBinding,
                           OfflineGroupStep2Fragment offlineGroupStep2Fragment) {
        this.binding = offlineGroupStep2Fragment_ViewBinding;
        this.fragment = offlineGroupStep2Fragment;
    }

    @Override
    public final void doClick(View v) {
        fragment.onBackClicked();
    }
}
