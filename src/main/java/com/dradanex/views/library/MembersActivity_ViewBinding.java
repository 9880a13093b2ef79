package com.dradanex.views.library;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c;

import com.dradanex.R;

/**
 * Binds MembersActivity's views and handlers. Every id must exist in its layout; the quoted
 * strings name the field and handler each id feeds.
 */
public class MembersActivity_ViewBinding<T extends MembersActivity> implements Unbinder {
  protected T target;
  
  private View cbPrivateView;
  
  private View btnAddMemberView;
  
  private View tvInviteOwnerView;
  
  private View tvInviteQuitView;

  public MembersActivity_ViewBinding(T target, View source) {
    this.target = target;
    target.tvTaskName = c.a(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.tvTaskSize = c.a(source, R.id.tv_task_size, "field 'tvTaskSize'", TextView.class);
    // The id spelling lv_memebers must match the layout exactly.
    target.lvMembers = c.a(source, R.id.lv_memebers, "field 'lvMembers'", ListView.class);
    // A view that carries a handler is looked up once and kept in a field, serving both the typed
    // field and the listener.
    View view = c.a(source, R.id.cb_private, "field 'cbPrivate' and method 'onPrivateCheckedChanged'");
    target.cbPrivate = c.b(view, R.id.cb_private, "field 'cbPrivate'", CheckBox.class);
    this.cbPrivateView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new PrivateCheckedListener(this, target));
    target.vPrivateContainer = c.a(source, R.id.private_container, "field 'vPrivateContainer'");
    target.vInviteMember = c.a(source, R.id.invite_member, "field 'vInviteMember'");
    view = c.a(source, R.id.btn_add_member, "field 'btnAddMember' and method 'onAddMemberClicked'");
    target.btnAddMember = c.b(view, R.id.btn_add_member, "field 'btnAddMember'", Button.class);
    this.btnAddMemberView = view;
    view.setOnClickListener(new AddMemberAction(this, target));
    target.vInviteOwner = c.a(source, R.id.invite_owner, "field 'vInviteOwner'");
    target.tvInviteOwnerPrompt = c.a(source, R.id.tv_invite_owner_prompt, "field 'tvInviteOwnerPrompt'", TextView.class);
    view = c.a(source, R.id.tv_invite_owner, "field 'tvInviteOwner' and method 'onInviteOwnerClicked'");
    target.tvInviteOwner = c.b(view, R.id.tv_invite_owner, "field 'tvInviteOwner'", TextView.class);
    this.tvInviteOwnerView = view;
    view.setOnClickListener(new InviteOwnerAction(this, target));
    view = c.a(source, R.id.tv_invite_quit, "field 'tvInviteQuit' and method 'onInviteQuitClicked'");
    target.tvInviteQuit = c.b(view, R.id.tv_invite_quit, "field 'tvInviteQuit'", TextView.class);
    this.tvInviteQuitView = view;
    view.setOnClickListener(new InviteQuitAction(this, target));
  }
}
