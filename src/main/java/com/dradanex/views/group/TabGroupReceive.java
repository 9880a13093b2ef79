/*
 * Receive tab: a child container holds either the member-scan or the QR-scan fragment, chosen by
 * two checkable buttons. The fragment also subscribes to the event bus to track connection
 * progress. Between onStart and onStop it is registered for sticky events, so a result posted
 * while it was stopped arrives on registration. A ConnectEvent opens or closes a progress dialog.
 * A ToggleHolder or TaskParcel either succeeds, with a toast, navigation and finishing the host
 * activity, or just dismisses the dialog. Each handled sticky event is then removed so it is not
 * delivered again.
 */
package com.dradanex.views.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.dradanex.R;
import com.dradanex.holder.TaskParcel;
import com.dradanex.holder.ToggleHolder;
import com.dradanex.views.home.MainActivity;
import com.dradanex.views.scan.ScanFragment;
import com.dradanex.views.scan.ScanMemberFragment;
import com.dradanex.views.share.ShareMembersActivity;

import de.greenrobot.event.EventBus;

public class TabGroupReceive extends Fragment {

    /**
     * Null until the first connecting event, which is why every dismissal checks for null first.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_group_receive, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ButterKnife.bind attaches the checked-change listeners built in
        // TabGroupReceive_ViewBinding.
        ButterKnife.bind(this, view);
        // Member scanning is the default content and is placed each time the view is created.
        ScanMemberFragment fragment = new ScanMemberFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky immediately delivers the latest sticky event of each subscribed type, so
        // a connection result posted earlier is still handled.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnCheckedChanged({R.id.cb_qrcode})
    void onQrcodeCheckedChanged(boolean checked) {
        // Unchecking does nothing, so only the button being checked replaces the container
        // content.
        if (checked) {
            ScanFragment fragment = new ScanFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @OnCheckedChanged({R.id.cb_member})
    void onMemberCheckedChanged(boolean checked) {
        if (checked) {
            ScanMemberFragment fragment = new ScanMemberFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * onEvent is delivered on the posting thread, unlike the main-thread handlers below. If both
     * flags are set, connecting takes precedence and the dialog is shown.
     */
    public void onEvent(ConnectEvent connectEvent) {
        if (connectEvent.connecting) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.scan_member_connecting));
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog is handled by CancelDialogListener, which is given this
            // fragment.
            progressDialog.setOnCancelListener(new CancelDialogListener(this));
            progressDialog.show();
        } else if (connectEvent.failed) {
            dismissProgressDialog();
        }
    }

    /**
     * enabled means the connection succeeded: toast, close the dialog, open MainActivity on its
     * task tab, and finish the host activity. Otherwise only the dialog is dismissed.
     */
    public void onEventMainThread(ToggleHolder toggleHolder) {
        if (toggleHolder.enabled) {
            Toast.makeText(getContext(), R.string.scan_member_connect_success, Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startActivity(MainActivity.createIntent(getContext(), MainActivity.HomeTab.TASK));
            getActivity().finish();
        } else {
            dismissProgressDialog();
        }
        // Removed in both branches, so the next registerSticky in onStart does not replay an
        // already handled result.
        EventBus.getDefault().removeStickyEvent(toggleHolder);
    }

    /**
     * active means success: the TaskParcel itself is passed to ShareMembersActivity as
     * "extra.passive_share_event" before the host activity finishes. Otherwise only the dialog is
     * dismissed.
     */
    public void onEventMainThread(final TaskParcel taskEvent) {
        if (taskEvent.active) {
            Toast.makeText(getContext(), R.string.scan_member_connect_success, Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(getContext(), ShareMembersActivity.class);
            intent.putExtra("extra.passive_share_event", taskEvent);
            startActivity(intent);
            getActivity().finish();
        } else {
            dismissProgressDialog();
        }
        // Removed for the same reason as the ToggleHolder event: it would otherwise be replayed on
        // the next registration.
        EventBus.getDefault().removeStickyEvent(taskEvent);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
