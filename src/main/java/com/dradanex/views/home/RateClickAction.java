/*
 * Debounced click handler that forwards a tap on the rate view to TabPersonal.onRateClicked; the
 * binding it holds is not read here.
 */
package com.dradanex.views.home;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RateClickAction extends DebouncingOnClickListener {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    RateClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void doClick(View view) {
        personal.onRateClicked();
    }

}
