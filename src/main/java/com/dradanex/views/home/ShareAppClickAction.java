package com.dradanex.views.home;

/**
 * Forwards a click on the share_app view to TabPersonal.onShareAppClicked.
 */
final class ShareAppClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    ShareAppClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onShareAppClicked();
    }

}
