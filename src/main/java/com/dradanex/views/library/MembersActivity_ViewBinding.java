/*
 * Connects a MembersActivity's view fields to views found in a source view and installs listeners
 * on its checkbox and three clickable views; unbind undoes both. Each listener object receives
 * this binding and the target activity. The four view fields below keep the views that carry
 * listeners, so unbind can detach them after the target's fields are nulled.
 */
package com.dradanex.views.library;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradanex.R;

public class MembersActivity_ViewBinding<T extends MembersActivity> implements Unbinder {
  protected T target;
  
  private View cbPrivateView;
  
  private View btnAddMemberView;
  
  private View tvInviteOwnerView;
  
  private View tvInviteQuitView;

  /**
   * Every lookup is required: if an id is missing from source or a view has the wrong type, the
   * ButterKnife helpers throw, and the quoted text names the field and method involved.
   */
  public MembersActivity_ViewBinding(T target, View source) {
    this.target = target;
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.tvTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_task_size, "field 'tvTaskSize'", TextView.class);
    target.lvMembers = Utils.findRequiredViewAsType(source, R.id.lv_memebers, "field 'lvMembers'", ListView.class);
    // Views that carry a listener are found untyped first, kept for unbind and then cast for the
    // target field, so one lookup serves both.
    View view = Utils.findRequiredView(source, R.id.cb_private, "field 'cbPrivate' and method 'onPrivateCheckedChanged'");
    target.cbPrivate = Utils.castView(view, R.id.cb_private, "field 'cbPrivate'", CheckBox.class);
    this.cbPrivateView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new PrivateCheckedListener(this, target));
    target.vPrivateContainer = Utils.findRequiredView(source, R.id.private_container, "field 'vPrivateContainer'");
    target.vInviteMember = Utils.findRequiredView(source, R.id.invite_member, "field 'vInviteMember'");
    view = Utils.findRequiredView(source, R.id.btn_add_member, "field 'btnAddMember' and method 'onAddMemberClicked'");
    target.btnAddMember = Utils.castView(view, R.id.btn_add_member, "field 'btnAddMember'", Button.class);
    this.btnAddMemberView = view;
    view.setOnClickListener(new AddMemberAction(this, target));
    target.vInviteOwner = Utils.findRequiredView(source, R.id.invite_owner, "field 'vInviteOwner'");
    target.tvInviteOwnerPrompt = Utils.findRequiredViewAsType(source, R.id.tv_invite_owner_prompt, "field 'tvInviteOwnerPrompt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_invite_owner, "field 'tvInviteOwner' and method 'onInviteOwnerClicked'");
    target.tvInviteOwner = Utils.castView(view, R.id.tv_invite_owner, "field 'tvInviteOwner'", TextView.class);
    this.tvInviteOwnerView = view;
    view.setOnClickListener(new InviteOwnerAction(this, target));
    view = Utils.findRequiredView(source, R.id.tv_invite_quit, "field 'tvInviteQuit' and method 'onInviteQuitClicked'");
    target.tvInviteQuit = Utils.castView(view, R.id.tv_invite_quit, "field 'tvInviteQuit'", TextView.class);
    this.tvInviteQuitView = view;
    view.setOnClickListener(new InviteQuitAction(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views; any later use of them in
    // the activity meets null.
    target.tvTaskName = null;
    target.tvTaskSize = null;
    target.lvMembers = null;
    target.cbPrivate = null;
    target.vPrivateContainer = null;
    target.vInviteMember = null;
    target.btnAddMember = null;
    target.vInviteOwner = null;
    target.tvInviteOwnerPrompt = null;
    target.tvInviteOwner = null;
    target.tvInviteQuit = null;

    ((CompoundButton) cbPrivateView).setOnCheckedChangeListener(null);
    cbPrivateView = null;
    btnAddMemberView.setOnClickListener(null);
    btnAddMemberView = null;
    tvInviteOwnerView.setOnClickListener(null);
    tvInviteOwnerView = null;
    tvInviteQuitView.setOnClickListener(null);
    tvInviteQuitView = null;
  }
}
