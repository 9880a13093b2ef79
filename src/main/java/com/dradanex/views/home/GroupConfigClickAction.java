package com.dradanex.views.home;

/**
 * Forwards a click on the group_config view to TabPersonal.onGroupConfigClicked.
 */
final class GroupConfigClickAction extends butterknife.a.a_2 {

    final TabPersonal_ViewBinding binding;

    final TabPersonal personal;

    GroupConfigClickAction(TabPersonal_ViewBinding binding, TabPersonal personal) {
        this.binding = binding;
        this.personal = personal;
    }

    @Override
    public final void a() {
        personal.onGroupConfigClicked();
    }

}
