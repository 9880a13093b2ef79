package com.dradanex.views.home;

/**
 * Forwards a click on the settings view to TabPersonal.onSettingsClicked.
 */
final class SettingsClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    SettingsClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onSettingsClicked();
    }

}
