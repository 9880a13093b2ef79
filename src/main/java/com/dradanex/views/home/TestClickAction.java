package com.dradanex.views.home;

/**
 * Forwards a click on the add_test view to TabPersonal.onTestClicked.
 */
final class TestClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    TestClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onTestClicked();
    }

}
