/*
 * Debounced click handler that forwards a tap on the exit view to TabPersonal.onExitClicked; the
 * binding it holds is not read here.
 */
package com.dradanex.views.home;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ExitClickAction extends DebouncingOnClickListener {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    ExitClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void doClick(View view) {
        personal.onExitClicked();
    }

}
