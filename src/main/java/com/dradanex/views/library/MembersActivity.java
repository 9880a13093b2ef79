/*
 * Screen that lists the members of one task's cooperation and lets the user toggle private mode,
 * add or invite members, or quit. The TaskInfo travels inside a nested bundle built by
 * createIntent and read by createPresenter. onCreate then reads it back from the MembersPresenter
 * to set up the checkbox, header texts and visibility. The MembersView callbacks below refresh the
 * shared peer list, switch the invite sections or show dialogs and toasts. MemberAdapter draws a
 * local-user row, then the peer rows, then blank filler rows.
 */
package com.dradanex.views.library;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dradanex.AppState;
import com.dradanex.R;
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class MembersActivity extends BaseActivity implements MembersPresenter.MembersView {

    @BindView(R.id.tv_task_name)
    TextView tvTaskName;

    @BindView(R.id.tv_task_size)
    TextView tvTaskSize;

    @BindView(R.id.lv_memebers)
    ListView lvMembers;

    @BindView(R.id.cb_private)
    CheckBox cbPrivate;

    @BindView(R.id.private_container)
    View vPrivateContainer;

    @BindView(R.id.invite_member)
    View vInviteMember;

    @BindView(R.id.btn_add_member)
    Button btnAddMember;

    @BindView(R.id.invite_owner)
    View vInviteOwner;

    @BindView(R.id.tv_invite_owner_prompt)
    TextView tvInviteOwnerPrompt;

    @BindView(R.id.tv_invite_owner)
    TextView tvInviteOwner;

    @BindView(R.id.tv_invite_quit)
    TextView tvInviteQuit;

    /**
     * The single list instance shared with MemberAdapter; showMembers refills it in place, so the
     * adapter sees new data without being replaced.
     */
    private List<ShpManager.CooperatePeerInfo> cooperatePeers;
    private MemberAdapter adapter;
    /**
     * Built during field initialization with this activity, then handed to the adapter in onCreate
     * as its delete listener.
     */
    private MemberAdapter.DeleteListener adapterListener = new MemberActionHandler(this);

    @Override
    protected final BasePresenter2 createPresenter() {
        // Reads the task from the nested "bundle" extra that createIntent builds; an intent
        // without that bundle fails here with a null dereference.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        TaskInfo task = bundle.getParcelable("extra.task_info");

        return new MembersPresenter(task);
    }

    public static Intent createIntent(Context context, TaskInfo task) {
        Intent intent = new Intent(context, MembersActivity.class);

        // The TaskInfo goes into an inner Bundle under "extra.task_info", the key createPresenter
        // reads; both keys must stay in step.
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.task_info", task);
        intent.putExtra("bundle", bundle);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitleColor(Color.WHITE);

        // Binding must come before any of the view fields below are used.
        ButterKnife.bind(this);

        // Underlines the two link-style texts; setFlags replaces all of the paint's flags, so
        // anti-aliasing is set again alongside underline.
        this.tvInviteOwner.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.tvInviteQuit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Starts empty, so the adapter first shows the local row plus four hidden fillers until
        // showMembers fills the list.
        this.cooperatePeers = new ArrayList<>();

        this.adapter = new MemberAdapter(this.cooperatePeers);
        this.lvMembers.setAdapter(this.adapter);
        this.adapter.deleteListener = this.adapterListener;

        // this.presenter is taken to be the MembersPresenter built by createPresenter, and its
        // task drives the setup below.
        MembersPresenter presenter = (MembersPresenter) this.presenter;
        TaskInfo task = presenter.task;
        boolean isPrivateCooper = (task.getCoopType() == ShpManager.CooperationType.PRIVATE);
        // Binding has already attached the checked-change listener, so if this changes the box's
        // state, onPrivateCheckedChanged runs and saves the task through TaskProvider.
        this.cbPrivate.setChecked(isPrivateCooper ? true : false);

        boolean isPasstivePrivate = (task.getPassiveCoopType() == ShpManager.CooperationType.PRIVATE);
        // When the passive cooperation type is private, the private toggle and invite section are
        // hidden and a fixed private label replaces the task name.
        if(isPasstivePrivate) {
            this.vPrivateContainer.setVisibility(View.GONE);
            this.vInviteMember.setVisibility(View.GONE);
            this.tvTaskName.setText(R.string.task_info_private);
        } else {
            this.tvTaskName.setText(task.getName());
        }

        this.tvTaskSize.setText(FormatUtil.formatSize(task.selectedLength()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int itemId = item.getItemId();
        // The home (up) arrow acts as back; every other item goes to the base class.
        if(itemId == android.R.id.home) {
            onBackPressed();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Ignores its parameter and reads the checkbox instead; checked maps to PRIVATE, unchecked to
     * SHARE, and the task is saved on every change.
     */
    @OnCheckedChanged(R.id.cb_private)
    void onPrivateCheckedChanged(boolean isPrivate) {
        MembersPresenter presenter = (MembersPresenter) this.presenter;
        TaskInfo task = presenter.task;
        task.setCoopType(this.cbPrivate.isChecked() ? ShpManager.CooperationType.PRIVATE : ShpManager.CooperationType.SHARE);
        TaskProvider.updateTask(getContext(), task);
    }

    @OnClick(R.id.btn_add_member)
    void onAddMemberClicked() {
        MembersPresenter presenter = (MembersPresenter) this.presenter;
        TaskInfo task = presenter.task;
        // Only a downloading task on Wi-Fi asks for confirmation first; in every other case,
        // including an unknown (null) network type, the presenter is called at once.
        if (task.isDownloading()) {
            // Check network
            Integer type = FormatUtil.getNetworkType(getContext());
            boolean isWifi = (type != null && type == ConnectivityManager.TYPE_WIFI);

            if (isWifi) {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                        .setMessage(R.string.members_wifi_invite_message)
                        .setPositiveButton(R.string.members_wifi_invite_continue,
                                new AddMemberClickListener(this)
                        ).setNegativeButton(R.string.cancel, null);

                dlgBuilder.show();
                // Returns so onAddMember is not reached on this path.
                return;
            }
        }

        presenter.onAddMember();
    }

    @OnClick(R.id.tv_invite_owner)
    void onInviteOwnerClicked() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(R.string.members_invite_owner_message)
                .setPositiveButton(R.string.sure, new InviteCurrentPeerClickListener(this))
                .setNegativeButton(R.string.cancel, null);

        dlgBuilder.show();
    }

    @OnClick(R.id.tv_invite_quit)
    void onInviteQuitClicked() {
        // With no local peer known, the click does nothing; otherwise the peer's name fills the
        // quit message.
        ShpManager.PeerInfo local = AppState.getInstance().localPeer;
        if(local != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.members_invite_owner_quit_message, local.name))
                    .setPositiveButton(R.string.sure, new QuitAllTasksClickListener(this))
                    .setNegativeButton(R.string.cancel, null);

            dlgBuilder.show();
        }
    }

    @Override
    public final void showSuccess(String message) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null);

        dlgBuilder.show();
    }

    @Override
    public final void showPeerStatus(ShpManager.PeerInfo peer, boolean connected) {
        // A null peer shows the invite-member section and hides the owner section. Otherwise the
        // owner section shows, with peer.name filling both prompt arguments, and only a
        // disconnected peer gets the invite link.
        if (peer == null) {
            this.vInviteMember.setVisibility(View.VISIBLE);
            this.vInviteOwner.setVisibility(View.GONE);
        } else {
            this.vInviteMember.setVisibility(View.GONE);
            this.vInviteOwner.setVisibility(View.VISIBLE);

            if (connected) {
                this.tvInviteOwnerPrompt.setText(
                        getString(R.string.members_connected_owner_prompt, peer.name, peer.name));
                this.tvInviteOwner.setVisibility(View.GONE);
            } else {
                this.tvInviteOwnerPrompt.setText(
                        getString(R.string.members_invite_owner_prompt, peer.name, peer.name));
                this.tvInviteOwner.setText(getString(R.string.members_invite_owner, peer.name));
                this.tvInviteOwner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void showMembers(List<ShpManager.CooperatePeerInfo> peers) {
        // peers must not be null; notifyDataSetChanged then redraws the rows, which also applies
        // any ownerId set earlier by showBlocks.
        this.cooperatePeers.clear();
        this.cooperatePeers.addAll(peers);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void showBlocks(long ownerId) {
        // Only stores the value; rows pick it up at their next getView, such as after showMembers.
        this.adapter.ownerId = ownerId;
    }

    @Override
    public final void showRemoveMember(ShpManager.PeerInfo peer) {
        String message = getResources().getString(R.string.follow_invite_is_follower, peer.name);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null);

        dlgBuilder.show();
    }

    @Override
    public final void showInviteMember(ShpManager.PeerInfo peer) {
        String message = getResources().getString(R.string.follow_invite_owner_message, peer.name);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, new InvitePeerClickListener(this, peer))
                .setNegativeButton(R.string.cancel, null);

        dlgBuilder.show();
    }

    @Override
    public final void reloadView() {
        Intent intent = new Intent(this, TaskGroupActivity.class);
        MembersPresenter presenter = (MembersPresenter) this.presenter;
        intent.putExtra("extra.task_info", presenter.task);

        // The type is taken from the checkbox at this moment and passed as an enum ordinal, so the
        // receiver must map it back using the same enum order.
        ShpManager.CooperationType cooperType = this.cbPrivate.isChecked() ?
                ShpManager.CooperationType.PRIVATE : ShpManager.CooperationType.SHARE;

        intent.putExtra("extra.cooperation_type", cooperType.ordinal());
        startActivity(intent);
    }

    @Override
    public final void showPeerJoined(String peerName) {
        String message = getString(R.string.task_group_be_refused_message_format, peerName);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null);

        dlgBuilder.show();
    }

    @Override
    public final void showToast(String toast) {
        Context context = getContext();
        Toast toastView = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        toastView.show();
    }

    /**
     * Adapter over the shared peer list with one extra leading row for the local user. The
     * activity sets ownerId and deleteListener, and a single click listener object serves every
     * row's delete button.
     */
    public static final class MemberAdapter extends BaseAdapter {
        private List<ShpManager.CooperatePeerInfo> peers;
        long ownerId;

        public interface DeleteListener {
            void onDeleteRequested(int idx);
        }

        DeleteListener deleteListener;

        private View.OnClickListener itemClickListener = new MemberItemClickListener(this);

        private static final class ViewHolder {
            ImageView doneIcon;
            TextView nameView;
            TextView sendView;
            TextView recvView;
            Button deleteButton;
        }

        public MemberAdapter(List<ShpManager.CooperatePeerInfo> peers) {
            this.peers = peers;
        }

        @Override
        public final int getCount() {
            int size = this.peers.size();
            // There are always at least 5 rows: row 0 plus the peers, padded with invisible rows.
            // For example, 2 peers give 5 rows (2 fillers), and 6 peers give 7 rows with no
            // filler.
            size = (size >= 4) ? (size + 1) : 5;
            return size;
        }

        private ShpManager.CooperatePeerInfo getPeer(int idx) {
            // Row 0 is the local user and has no peer, so it maps to null; row n maps to
            // peers[n-1].
            return (idx > 0) ? this.peers.get(idx - 1) : null;
        }

        @Override
        public final Object getItem(int idx) {
            return getPeer(idx);
        }

        @Override
        public final long getItemId(int idx) {
            return idx;
        }

        /*
            Row 0 shows the local user, rows 1..peers.size() show the peers,
            any remaining rows are invisible placeholders.
         */
        @Override
        public final View getView(int idx, View view, ViewGroup parentView) {
            MemberAdapter.ViewHolder holder = null;
            // A new row is inflated and its child views and shared delete listener are set up
            // once; recycled rows reuse the holder stored in the tag.
            if(view == null) {
                view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.listitem_member_data, parentView, false);
                holder = new MemberAdapter.ViewHolder();
                holder.doneIcon = (ImageView) view.findViewById(R.id.iv_coop_done);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.sendView = (TextView) view.findViewById(R.id.tv_send);
                holder.recvView = (TextView) view.findViewById(R.id.tv_recv);
                holder.deleteButton = (Button) view.findViewById(R.id.btn_delete);
                holder.deleteButton.setOnClickListener(this.itemClickListener);
                view.setTag(holder);
            } else {
                holder = (MemberAdapter.ViewHolder) view.getTag();
            }

            Context context = parentView.getContext();
            int colorPrimary = context.getResources().getColor(R.color.textcolor_normal);
            int colorDisable = context.getResources().getColor(R.color.textcolor_disable);

            ShpManager.PeerInfo local = AppState.getInstance().localPeer;
            ShpManager.PeerInfo remote = AppState.getInstance().remotePeer;
            // The user counts as owner only when the local and remote peers are both known and
            // have the same did.
            boolean isOwner = (local != null && remote != null && TextUtils.equals(local.did, remote.did)) ? true : false;

            if (idx == 0) {
                // Visibility is set in each visible branch because a recycled view may have been
                // an invisible filler row.
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.parseColor("#f1f1f1"));

                // In this row, send sums every peer's sendBytes and receive sums cooperateBytes;
                // for example, peers with sendBytes 100 and 300 give a send total of 400.
                long totalRecvSize = 0;
                long totalSendSize = 0;
                for(ShpManager.CooperatePeerInfo peer : this.peers) {
                    totalSendSize += peer.sendBytes;
                    totalRecvSize += peer.cooperateBytes;
                }

                holder.doneIcon.setVisibility(View.GONE);

                holder.nameView.setText(R.string.task_group_me);
                holder.sendView.setText(FormatUtil.formatSize(totalSendSize));
                holder.recvView.setText(FormatUtil.formatSize(totalRecvSize));
                holder.deleteButton.setText(R.string.members_quit);

                boolean isActive = false;
                // The row is active if any peer has state 1; with no peers it stays inactive,
                // turns grey and hides the quit button.
                for(ShpManager.CooperatePeerInfo peer : this.peers) {
                    if(peer.state == 1) {
                        isActive = true;
                        break;
                    }
                }

                if(isActive) {
                    if(isOwner) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_member_owner,0,0,0);

                        // The done icon appears only for an owner while ownerId is 0; it was
                        // hidden above, so otherwise it stays hidden.
                        if (this.ownerId == 0L) {
                            holder.doneIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        holder.doneIcon.setVisibility(View.GONE);
                    }

                    holder.nameView.setTextColor(colorPrimary);
                    holder.sendView.setTextColor(colorPrimary);
                    holder.recvView.setTextColor(colorPrimary);

                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    holder.doneIcon.setVisibility(View.GONE);

                    holder.nameView.setTextColor(colorDisable);
                    holder.sendView.setTextColor(colorDisable);
                    holder.recvView.setTextColor(colorDisable);

                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            } else if(idx < this.peers.size() + 1) {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.parseColor("#ffffff"));

                ShpManager.CooperatePeerInfo peer = getPeer(idx);
                holder.nameView.setText(peer.name);
                // Peer rows show cooperateBytes under send and sendBytes under receive, the
                // reverse of the fields summed for row 0.
                holder.sendView.setText(FormatUtil.formatSize(peer.cooperateBytes));
                holder.recvView.setText(FormatUtil.formatSize(peer.sendBytes));
                holder.deleteButton.setText(R.string.members_delete);

                // The done icon needs all three conditions: the local user is owner, the peer has
                // state 1 and its canConsumeBlocks is 0.
                if (isOwner && peer.state == 1 && peer.canConsumeBlocks == 0L) {
                    holder.doneIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.doneIcon.setVisibility(View.GONE);
                }

                if(peer.state == 1) {
                    // Calls equals on local.did, so local.did must be non-null here; a match marks
                    // the user's own entry, which gets the owner icon and an invisible delete
                    // button.
                    boolean isLocal = (local != null && local.did.equals(peer.did));
                    if(isLocal) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_member_owner,0,0,0);
                    } else {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    }

                    holder.nameView.setTextColor(colorPrimary);
                    holder.sendView.setTextColor(colorPrimary);
                    holder.recvView.setTextColor(colorPrimary);

                    holder.deleteButton.setVisibility(isLocal ? View.INVISIBLE : View.VISIBLE);
                } else {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    holder.nameView.setTextColor(colorDisable);
                    holder.sendView.setTextColor(colorDisable);
                    holder.recvView.setTextColor(colorDisable);

                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // Filler row: hidden, with the holder's content left as it was.
                view.setVisibility(View.INVISIBLE);
            }

            // Stores the row index, not the peer index, on the button, so reaching peers from it
            // means subtracting 1; row 0's button carries the quit text, and filler rows are
            // tagged too.
            holder.deleteButton.setTag(idx);
            return view;
        }
    }
}
