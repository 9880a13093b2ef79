package com.dradanex.views.home;

/**
 * Forwards a click on the feedback view to TabPersonal.onFeedbackClicked.
 */
final class FeedbackClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    FeedbackClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onFeedbackClicked();
    }

}
