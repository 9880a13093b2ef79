package com.dradanex.views.home;

/**
 * Forwards a click on the exit view to TabPersonal.onExitClicked.
 */
final class ExitClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    ExitClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onExitClicked();
    }

}
