package com.dradanex.views.library;

final class InviteOwnerAction extends butterknife.a.a_2 {
    final MembersActivity_ViewBinding binding;
    final MembersActivity activity;

    InviteOwnerAction(MembersActivity_ViewBinding binding, MembersActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.onInviteOwnerClicked();
    }
}
