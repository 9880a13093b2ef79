package com.dradanex.views.home;

/**
 * Forwards a click on the rate view to TabPersonal.onRateClicked.
 */
final class RateClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    RateClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onRateClicked();
    }

}
