package com.dradanex.views.library;

final class InviteQuitAction extends butterknife.a.a_2 {
    final MembersActivity_ViewBinding binding;
    final MembersActivity activity;

    InviteQuitAction(MembersActivity_ViewBinding binding, MembersActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }


    @Override
    public final void a() {
        activity.onInviteQuitClicked();
    }
}
