package com.dradanex.views.home;

/**
 * Forwards a click on the crash_log view to TabPersonal.onCrashLogClicked.
 */
final class CrashLogClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    CrashLogClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onCrashLogClicked();
    }

}
