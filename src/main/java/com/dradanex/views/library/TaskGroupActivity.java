/*
 * Shows a task-sharing screen: it reads the task from the launching intent, builds a
 * TaskSharePresenter for it, and renders the share state as a pie chart of percentages, a colour
 * legend, a QR code with a wave animation and a row of nearby peers. The presenter reports back
 * through the ShareView callbacks, which rewrite the percent, name and avatar arrays and then
 * redraw through refreshPieChart. onStart marks the task visible and creates a TASK group through
 * CooperationManager, and onStop hides it again and resumes group tasks, so the two stay paired.
 * Each peer tile is tagged with the peer's did so that later invite and remove callbacks can find
 * it.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupManager2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.model.UserInfo;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AvatarLoader;
import com.dradanex.util.FormatUtil;
import com.dradanex.views.other.ShareAppActivity;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TaskGroupActivity extends BaseActivity implements TaskSharePresenter.ShareView {

    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.tv_task_size)
    TextView tvTaskSize;
    @BindView(R.id.scan_container)
    View vScanContainer;
    @BindView(R.id.pie_chart)
    PieChart mPieChart;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;
    @BindView(R.id.list_container)
    LinearLayout mListContainer;
    @BindView(R.id.invite_view)
    View vInviteView;
    @BindView(R.id.others_container)
    LinearLayout mOthersContainer;
    @BindView(R.id.progress_bar)
    ProgressBar mCreateProgressBar;
    @BindView(R.id.tv_join)
    TextView tvJoin;

    /**
     * Share left to the local user, in whole percent; it starts at 100 and loses every cooperating
     * peer's percent.
     */
    private int remainingPercent;
    /**
     * peerPercents and peerNames are parallel arrays with one slot per cooperating peer;
     * peerAvatars is one longer, with slot 0 for the local user and slot i+1 for peer i.
     */
    private int[] peerPercents;
    private String[] peerNames;
    private Bitmap[] peerAvatars;
    /**
     * Stays null until showQrCode delivers a bitmap; the QR click handler ignores taps until then.
     */
    private Bitmap qrcodeBitmap;

    /**
     * One listener shared by every peer tile built in showPeers; each tile carries its peer's did
     * as its tag.
     */
    private View.OnClickListener peerClickListener = new PeerClickListener(this);

    @Override
    protected final BasePresenter2 createPresenter() {
        // The cooperation type arrives as an enum ordinal; a missing extra falls back to SHARE,
        // and -1 explicitly means no type, which is passed on as null.
        TaskInfo taskInfo = getIntent().getParcelableExtra("extra.task_info");
        int cooperationTypeId = getIntent().getIntExtra("extra.cooperation_type", ShpManager.CooperationType.SHARE.ordinal());
        ShpManager.CooperationType cooperationType = cooperationTypeId == -1 ? null : ShpManager.CooperationType.values()[cooperationTypeId];
        return new TaskSharePresenter(taskInfo, cooperationType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_task_group);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);
        mPieChart.setTextSize(13.0f);
        mPieChart.setBoardColor(Color.parseColor("#50b4ff"));
        mPieChart.setBoardWidth(0.7f);
        mPieChart.setEmptyColor(Color.parseColor("#5ab4ff"));
        // The scan area is four fifths of the screen width tall, e.g. a 1080 px wide screen gives
        // 864 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vScanContainer.getLayoutParams();
        layoutParams.height = screenWidth * 4 / 5;
        vScanContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mWaveView.getLayoutParams();
        // The wave view is square and inset by 20 dp on each side; at density 3.0 that is 864 − 2
        // × 60 = 744 px.
        layoutParams1.height = layoutParams.height - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())) * 2;
        layoutParams1.width = layoutParams1.height;
        mWaveView.setLayoutParams(layoutParams1);
        mWaveView.setColor(Color.parseColor("#5e96fe"));
        mWaveView.setCenterRadius(PieChart.dpToPx(this, 60));
        mWaveView.setInterWidth(PieChart.dpToPx(this, 22));
        mWaveView.setLineWidth(PieChart.dpToPx(this, 22));
        mWaveView.setTime(2000);
        // Held still until showQrCode starts it, so the animation runs only once a code is shown.
        mWaveView.stop();
        tvJoin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        TaskInfo taskInfo = getIntent().getParcelableExtra("extra.task_info");
        tvTaskName.setText(taskInfo.getName());
        tvTaskSize.setText(FormatUtil.formatSize(taskInfo.selectedLength()));
        // Begins with no peers: the local user owns 100 percent and the avatar array holds only
        // the local user's avatar, so the first refresh draws one full piece.
        remainingPercent = 100;
        peerPercents = new int[0];
        peerNames = new String[0];
        peerAvatars  = new Bitmap[1];
        UserInfo userInfo = AppPreferences.getInstance(getContext()).getUserInfo();
        peerAvatars[0] = AvatarLoader.loadAvatar(getContext(), userInfo.getAvatar());
        refreshPieChart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaskInfo taskInfo = getIntent().getParcelableExtra("extra.task_info");
        // A task with no positive id that the task manager also does not know cannot be shared;
        // the dialog can only be closed by its confirm button, and the group setup below still
        // runs.
        if (taskInfo.getTaskId() <= 0 && XApplication.getInstance().taskManager.getTaskIndex(taskInfo) < 0) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.task_group_task_not_start)
                    .setPositiveButton(R.string.sure, new ExitConfirmListener(this))
                    .show();
        }
        // Marks the task visible and creates a TASK group each time the screen starts; onStop
        // undoes the visibility.
        CooperationManager.getInstance(getApplicationContext()).setVisibility(taskInfo.getTaskId(), true);
        CooperationManager.getInstance(getApplicationContext()).createGroup(GroupManager2.GroupType.TASK);
    }

    @Override
    protected void onStop() {
        // Reverses onStart before the superclass call: the task is hidden and group tasks are
        // resumed.
        TaskInfo taskInfo = getIntent().getParcelableExtra("extra.task_info");
        CooperationManager.getInstance(getApplicationContext()).setVisibility(taskInfo.getTaskId(), false);
        CooperationManager.getInstance(getApplicationContext()).resumeGroupTasks();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow acts like back; every other item goes to the superclass.
        boolean result =  false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @OnClick(R.id.pie_chart)
    void onAllocClicked() {
        // The dialog is built from the current percent and name arrays, and its listener is set on
        // the fragment's field after show.
        AllocDialogFragment dialogFragment = AllocDialogFragment.newInstance(remainingPercent, peerPercents, peerNames);
        dialogFragment.show(getSupportFragmentManager(), "alloc_dialog");
        dialogFragment.listener = new TaskGroupAllocListener(this);
    }

    @OnClick(R.id.iv_qrcode)
    void onQrcodeClicked() {
        // Nothing happens until the presenter has delivered a QR code.
        if (qrcodeBitmap != null) {
            QrCodeDialogFragment dialogFragment = QrCodeDialogFragment.newInstance(qrcodeBitmap);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @OnClick(R.id.tv_join)
    void onJoinGuideClicked() {
        // Builds an untitled full-screen dialog with no dimming, using the inset guide background.
        View view = getLayoutInflater().inflate(R.layout.dialog_join_guide, null);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable drawable = getResources().getDrawable(R.drawable.guide_dialog_background_inset);
        window.setBackgroundDrawable(drawable);
        window.setDimAmount(0);
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.show();
        // Child views are looked up after the dialog is shown; the share link is underlined like
        // tvJoin and btn_sure gets a listener that holds this dialog.
        TextView tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvShare.setOnClickListener(new ShareAppClickListener(this));
        view.findViewById(R.id.btn_sure).setOnClickListener(new DismissDialogClickListener(this, dialog));
    }
    
    @OnClick(R.id.btn_share_app)
    void onShareAppClicked() {
        Intent intent = new Intent(getContext(), ShareAppActivity.class);
        startActivity(intent);
    }

    // Shade of blue for the piece at the given position among pieceCount pieces
    private static int pieColor(int index, int pieceCount) {
        // Red and blue stay at 90 and 255 while green falls as index grows. With up to 7 pieces
        // the step is 30, so index 1 gives 150 and index 2 gives 120. With more pieces the step is
        // 150 / (pieceCount − 1) in integer division: 11 pieces give a step of 15, so index 1
        // gives 165 and index 11 gives 15.
        int statusColor;
        if (pieceCount <= 7) {
            statusColor = Color.argb(255, 90, 180 - 30 * index, 255);
        } else if (pieceCount == 1) {
            statusColor = Color.argb(255, 90, 180, 255);
        } else {
            statusColor = Color.argb(255, 90, 180 - 150 / (pieceCount - 1) * index, 255);
        }
        return statusColor;
    }

    @Override
    public final void showCooperatePeers(List<ShpManager.CooperatePeerInfo> peers) {
        // All arrays are rebuilt on each call, so peers missing from the new list disappear from
        // chart and legend.
        remainingPercent = 100;
        peerPercents = new int[peers.size()];
        peerNames = new String[peers.size()];
        peerAvatars  = new Bitmap[peers.size() + 1];
        UserInfo userInfo = AppPreferences.getInstance(getContext()).getUserInfo();
        peerAvatars[0] = AvatarLoader.loadAvatar(getContext(), userInfo.getAvatar());
        for (int i = 0; i < peers.size(); i++) {
            ShpManager.CooperatePeerInfo peer = peers.get(i);
            peerNames[i] = peer.name;
            peerPercents[i] = peer.percent;
            // The local share is whatever the peers leave, e.g. peers at 30 and 20 leave 50.
            remainingPercent -= peer.percent;
            // The avatar is loaded by the cached name for the peer's did, not by peer.name.
            String nickname = GroupManager2.getCachedName(peer.did);
            peerAvatars[i + 1] = AvatarLoader.loadAvatar(getContext(), nickname);
        }
        refreshPieChart();
    }

    @Override
    public final void showQrCode(Bitmap bitmap) {
        // Storing the bitmap enables the QR dialog; the progress bar is hidden and the wave
        // animation started in its place.
        qrcodeBitmap = bitmap;
        mCreateProgressBar.setVisibility(View.INVISIBLE);
        mWaveView.start();
        ivQrcode.setImageBitmap(bitmap);
    }

    @Override
    public final void showToast(String msg) {
        // Custom toast: a screen-wide text view inflated from layout_group_toast and placed 56 dp
        // below the top edge.
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The container is passed only so the layout params resolve; the view is not attached to
        // it.
        View toastView = getLayoutInflater().inflate(R.layout.layout_group_toast, (ViewGroup) findViewById(R.id.container), false);
        TextView textView = (TextView) toastView.findViewById(R.id.tv_toast);
        textView.setLayoutParams(layoutParams);
        textView.setText(msg);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.TOP, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    @Override
    public final void showPeers(List<ShpManager.PeerInfo> peerInfos) {
        // The invite area is shown only when at least one peer exists.
        vInviteView.setVisibility(peerInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Tiles are rebuilt from scratch on each call.
        mOthersContainer.removeAllViews();
        for (ShpManager.PeerInfo peerInfo : peerInfos) {
            LinearLayout linearLayout = new LinearLayout(mOthersContainer.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each tile is 60 dp wide and its avatar 35 dp square.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvConnecting = new TextView(mOthersContainer.getContext());
            tvConnecting.setTextSize(10);
            tvConnecting.setTextColor(Color.WHITE);
            tvConnecting.setGravity(Gravity.CENTER);
            tvConnecting.setMaxLines(1);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            tvConnecting.setPadding(padding * 2, padding, padding * 2, padding);
            tvConnecting.setText("");
            tvConnecting.setBackgroundResource(R.drawable.btn_blue_button_normal);
            // The status label, found later by this id, starts invisible; onPeerInvited fills and
            // shows it and onPeerRemoved hides it, while INVISIBLE keeps its space so tile heights
            // match.
            tvConnecting.setId(R.id.tv_connecting);
            tvConnecting.setVisibility(View.INVISIBLE);
            linearLayout.addView(tvConnecting);
            CircleImageView civAvatar = new CircleImageView(mOthersContainer.getContext());
            civAvatar.setLayoutParams(new LinearLayout.LayoutParams(height, height));
            civAvatar.setBorderWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
            civAvatar.setBorderColor(Color.parseColor("#f1f1f1"));
            // Avatar lookup goes through the cached name for the did, as in showCooperatePeers.
            String nickname = GroupManager2.getCachedName(peerInfo.did);
            civAvatar.setImageBitmap(AvatarLoader.loadAvatar(getContext(), nickname));
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#4e91fd"));
            civAvatar.setBackground(shapeDrawable);
            linearLayout.addView(civAvatar);
            TextView tvName = new TextView(mOthersContainer.getContext());
            tvName.setTextSize(10);
            tvName.setTextColor(Color.parseColor("#333333"));
            tvName.setText(peerInfo.name);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL);
            tvName.setMaxLines(1);
            linearLayout.addView(tvName);
            // This did is what onPeerInvited and onPeerRemoved compare with equals to locate the
            // tile.
            linearLayout.setTag(peerInfo.did);
            linearLayout.setOnClickListener(peerClickListener);
            mOthersContainer.addView(linearLayout);
        }
    }

    @Override
    public final void onPeerInvited(String did) {
        int childCount = mOthersContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mOthersContainer.getChildAt(i);
            // Every tile whose tag equals the did is updated, not only the first.
            if (did.equals(child.getTag())) {
                TextView tvConnecting = (TextView)child.findViewById(R.id.tv_connecting);
                tvConnecting.setText(R.string.members_connecting);
                tvConnecting.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPeerRemoved(String did) {
        int childCount = mOthersContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mOthersContainer.getChildAt(i);
            if (did.equals(child.getTag())) {
                TextView tvConnecting = (TextView)child.findViewById(R.id.tv_connecting);
                // Only hides the label; its text stays set.
                tvConnecting.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void showPeerNickname(String nickname) {
        // The nickname fills the refusal message format; the button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.task_group_be_refused_message_format, nickname))
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    @Override
    public final void onCooperationStart() {
        // The dialog cannot be cancelled; its only button closes it through ExitCancelListener.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.task_group_become_client)
                .setPositiveButton(R.string.sure, new ExitCancelListener(this))
                .show();
    }

    @Override
    public final void showFiveGhzWarning() {
        // The positive button gets WifiSettingsListener; the negative one has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.group_5ghz_notic)
                .setPositiveButton(R.string.group_5ghz_setting, new WifiSettingsListener(this))
                .setNegativeButton(R.string.group_5ghz_continue, null)
                .show();
    }
    
    /**
     * Redraws the chart and legend from the four arrays: piece 0 is the local user and piece i+1
     * is peer i, and both loops pass the same index + 1 to pieColor, so each legend dot matches
     * its slice.
     */
    private void refreshPieChart() {
        PieChart.Piece[] pieces = new PieChart.Piece[peerPercents.length + 1];
        PieChart.Piece me = new PieChart.Piece();
        // Percent becomes a fraction, e.g. 50 gives 0.5.
        me.ratio = remainingPercent / (float)100;
        me.color = pieColor(1, pieces.length);
        me.index = -1;
        me.icon = peerAvatars[0];
        // The local slice is labelled with the presenter's peer name when one is set, otherwise
        // empty; the legend row uses task_group_me instead.
        me.label = ((TaskSharePresenter)presenter).peer != null ? ((TaskSharePresenter)presenter).peer.name : "";
        pieces[0] = me;
        for (int i = 0; i < peerPercents.length; i++) {
            PieChart.Piece piece = new PieChart.Piece();
            piece.ratio = peerPercents[i] / (float)100;
            piece.color = pieColor(i + 2, pieces.length);
            piece.index = -1;
            piece.icon = peerAvatars[i + 1];
            piece.label = peerNames[i];
            pieces[i + 1] = piece;
        }
        mPieChart.setPieceData(pieces);

        mListContainer.removeAllViews();
        // One legend row per piece, so peer count plus one rows.
        for (int i = 0; i < peerPercents.length + 1; i++) {
            String name = i == 0 ? getString(R.string.task_group_me) : peerNames[i - 1];
            int pieceColor = pieColor(i + 1, pieces.length);
            TextView tvPeer = new TextView(this);
            tvPeer.setGravity(Gravity.TOP);
            tvPeer.setCompoundDrawablePadding(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())));
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(pieceColor);
            // The colour dot is an 8 dp circle to the left of the name.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            shapeDrawable.setIntrinsicWidth(width);
            shapeDrawable.setIntrinsicHeight(width);
            tvPeer.setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
            tvPeer.setTextSize(12);
            tvPeer.setTextColor(Color.BLACK);
            tvPeer.setText(name);
            mListContainer.addView(tvPeer);
        }
    }
}
