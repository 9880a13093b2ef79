package com.dradanex.views.library;

final class AddMemberAction extends butterknife.a.a_2 {
    final MembersActivity_ViewBinding binding;
    final MembersActivity activity;

    AddMemberAction(MembersActivity_ViewBinding binding, MembersActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.onAddMemberClicked();
    }
}
