/*
 * Runs the screen that creates a share group for one file and lets nearby peers join it. A
 * SharePresenter built from the share path and the target peer ids calls back through the
 * ShareView methods to show the QR code, the group members, the other peers and their connection
 * state, and several dialogs. The lifecycle hooks make the device visible and create the group on
 * start, and hide it and resume group tasks on stop. On back, the presenter's recorded task ids,
 * start times and shared paths are returned to the caller.
 */
package com.dradanex.views.share;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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
import com.dradanex.base.BaseActivity;
import com.dradanex.base.BasePresenter2;
import com.dradanex.group.CooperationManager;
import com.dradanex.group.GroupManager2;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.ui.CircleMembersView;
import com.dradanex.util.AvatarLoader;
import com.dradanex.util.FormatUtil;
import com.dradanex.views.library.QrCodeDialogFragment;
import com.dradanex.views.other.ShareAppActivity;
import com.dradanex.widget.PieChart;
import com.dradanex.widget.WaveView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * @description 分享的群组界面界面
 */
public class ShareGroupActivity extends BaseActivity implements SharePresenter.ShareView {

    @BindView(R.id.tv_file_name)
    TextView tvFileName;
    @BindView(R.id.tv_file_size)
    TextView tvFileSize;
    @BindView(R.id.scan_container)
    View vScanContainer;
    @BindView(R.id.pie_chart)
    PieChart mPieChart;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.members_view)
    CircleMembersView mCircleMembersView;
    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;
    @BindView(R.id.invite_view)
    View vInviteView;
    @BindView(R.id.others_container)
    LinearLayout mOthersContainer;
    @BindView(R.id.progress_bar)
    ProgressBar mCreateProgressBar;
    @BindView(R.id.tv_join)
    TextView tvJoin;

    /**
     * This stays null until showQrCode delivers the code, so onQrcodeClicked does nothing before
     * then.
     */
    private Bitmap qrcodeBitmap;

    /**
     * One listener is shared by every peer tile built in showOtherPeers, and each tile carries its
     * peer's did as its tag.
     */
    private View.OnClickListener memberClickListener = new ShareTagClickListener(this);

    @Override
    protected final BasePresenter2 createPresenter() {
        // The same extra is read again in onCreate, which uses the path to show the file's name
        // and size.
        String sharePath = getIntent().getStringExtra("extra.share_path");
        String[] toPeerDids = getIntent().getStringArrayExtra("extra.peer_dids");
        return new SharePresenter(sharePath, toPeerDids);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        setContentView(R.layout.activity_share_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);
        mPieChart.setEmptyColor(Color.parseColor("#5ab4ff"));
        mPieChart.setBoardWidth(0);

        // The screen width in pixels sets the scan area: on a screen 1080 px wide the container
        // becomes 1080 * 4 / 5 = 864 px tall.
        int size = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) vScanContainer.getLayoutParams();
        layoutParams.height = size * 4 / 5;
        vScanContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams waveLayoutParams =
            (RelativeLayout.LayoutParams) mWaveView.getLayoutParams();
        // The wave is a square 20 dp smaller than the container on each side. The dp value is cast
        // to int before doubling, so at density 3 the side is 864 - 60 * 2 = 744 px.
        waveLayoutParams.height = layoutParams.height -
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        getResources().getDisplayMetrics()) * 2;
        waveLayoutParams.width = waveLayoutParams.height;
        mWaveView.setLayoutParams(waveLayoutParams);
        mWaveView.setColor(Color.parseColor("#5e96fe"));
        mWaveView.setCenterRadius(PieChart.dpToPx(this, 60));
        mWaveView.setInterWidth(PieChart.dpToPx(this, 22));
        mWaveView.setLineWidth(PieChart.dpToPx(this, 22));
        mWaveView.setTime(2000);
        mWaveView.setFillCenter(true);
        // The wave stays stopped until showQrCode starts it once the group's code exists.
        mWaveView.stop();

        tvJoin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // file.length() returns 0 for a path that does not exist, so the size then shows as zero.
        String filePath = getIntent().getStringExtra("extra.share_path");
        File file = new File(filePath);

        tvFileName.setText(file.getName());
        tvFileSize.setText(FormatUtil.formatSize(file.length()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility is switched on before the group is created, and onStop reverses it. Both
        // calls run on every start, not only the first.
        CooperationManager.getInstance(getApplicationContext())
                .setVisibility(0, true);
        CooperationManager.getInstance(getApplicationContext())
                .createGroup(GroupManager2.GroupType.SHARE);
    }

    @Override
    protected void onStop() {
        // The device is hidden and resumeGroupTasks is called before the base class handles the
        // stop.
        CooperationManager.getInstance(getApplicationContext())
                .setVisibility(0, false);
        CooperationManager.getInstance(getApplicationContext())
                .resumeGroupTasks();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SharePresenter sharePresenter = (SharePresenter) presenter;
        // The presenter's lists are copied into primitive arrays because the result intent carries
        // arrays.
        int[] newShareTaskIds = new int[sharePresenter.taskIds.size()];
        for(int i = 0 ; i < newShareTaskIds.length ; i++) {
            newShareTaskIds[i] = sharePresenter.taskIds.get(i).intValue();
        }
        // This array is sized from startTimes on its own, so it lines up with the id array only
        // when the presenter keeps both lists in step.
        long[] newShareTaskTimes = new long[((SharePresenter) presenter).startTimes.size()];
        for(int i = 0 ; i < newShareTaskTimes.length ; i++) {
            newShareTaskTimes[i] = sharePresenter.startTimes.get(i).longValue();
        }
        // The sharedPaths list is sent under the peer-dids key.
        String[] newShareSharedPeers = sharePresenter.sharedPaths.toArray(
                new String[sharePresenter.sharedPaths.size()]);

        // A result is set only when at least one task id exists; otherwise the caller gets the
        // default cancelled result with no data.
        if(newShareTaskIds.length > 0) {
            Intent intent = new Intent();
            intent.putExtra("extra.new_share_task_ids", newShareTaskIds);
            intent.putExtra("extra.new_share_task_times", newShareTaskTimes);
            intent.putExtra("extra.new_share_peer_dids", newShareSharedPeers);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public final void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button takes the same path as back, so the result is set there too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 显示二维码对话框
     */
    @OnClick(R.id.iv_qrcode)
    void onQrcodeClicked() {
        if(qrcodeBitmap != null) {
            QrCodeDialogFragment.newInstance(qrcodeBitmap).show(getSupportFragmentManager(), "dialog");
        }
    }

    @OnClick(R.id.btn_share_app)
    void onShareAppClicked() {
        startActivity(new Intent(getContext(), ShareAppActivity.class));
    }

    @OnClick(R.id.tv_join)
    void onJoinGuideClicked() {
        // With a null root the layout gets no parent layout params, so the dialog window is
        // stretched to full screen below.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_join_guide, null);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.guide_dialog_background_inset));
        // With no dim, the screen behind shows through the inset background.
        window.setDimAmount(0.f);
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(dialogView);
        dialog.show();

        // The listeners are attached after show; the views already exist because dialogView was
        // inflated above.
        TextView tvShare = (TextView) dialogView.findViewById(R.id.tv_share);
        tvShare.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvShare.setOnClickListener(new ShareAppClickListener(this));
        // The dismiss listener receives the dialog so that the button can close it.
        dialogView.findViewById(R.id.btn_sure)
                .setOnClickListener(new DismissDialogClickListener(this, dialog));
    }

    @Override
    public final void showPeers(List<ShpManager.PeerInfo> peerInfoList) {
        // Each peer gets one pie piece, in list order; an empty list gives an empty member ring.
        PieChart.Piece[] pieceList = new PieChart.Piece[peerInfoList.size()];
        for(int j = 0 ; j < pieceList.length ; j++) {
            PieChart.Piece piece = new PieChart.Piece();
            // The avatar is chosen from the peer's cached name looked up by did, not from the name
            // in PeerInfo.
            String peerName = GroupManager2.getCachedName(peerInfoList.get(j).did);
            piece.icon = AvatarLoader.loadAvatar(getContext(), peerName);
            pieceList[j] = piece;
        }
        mCircleMembersView.setPieceData(pieceList);
    }

    @Override
    public final void showQrCode(Bitmap qrcode) {
        // The bitmap is stored so onQrcodeClicked can show it enlarged. This call also ends the
        // creation wait by hiding the progress bar and starting the wave.
        qrcodeBitmap = qrcode;
        mCreateProgressBar.setVisibility(View.INVISIBLE);
        mWaveView.start();
        ivQrcode.setImageBitmap(qrcode);
    }

    @Override
    public final void showOtherPeers(List<ShpManager.PeerInfo> peerInfoList) {
        // The row is rebuilt from scratch on every call, so any connecting labels set by
        // showSharing are dropped.
        mOthersContainer.removeAllViews();
        // The invite area shows only when there is at least one other peer.
        vInviteView.setVisibility(peerInfoList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        for(ShpManager.PeerInfo info : peerInfoList) {
            LinearLayout userView = new LinearLayout(mOthersContainer.getContext());
            userView.setOrientation(LinearLayout.VERTICAL);
            userView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Sizes in dp are turned into pixels: a 35 dp avatar sits inside a 60 dp-wide tile,
            // which at density 3 is 105 px inside 180 px.
            int imgWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                    getResources().getDisplayMetrics());
            int paddingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(paddingWidth,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            userView.setLayoutParams(lp);

            TextView stateView = new TextView(mOthersContainer.getContext());
            stateView.setTextSize(10);
            stateView.setTextColor(0xFFFFFFFF);
            stateView.setGravity(Gravity.CENTER);
            stateView.setMaxLines(1);
            int paddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            stateView.setPadding(2*paddingPixels, paddingPixels,
                    2*paddingPixels, paddingPixels);
            stateView.setText("");
            stateView.setBackgroundResource(R.drawable.btn_blue_button_normal);
            // This id lets showSharing and showSharingTimeout find the label inside a tile; the
            // label starts hidden and empty.
            stateView.setId(R.id.tv_connecting);
            stateView.setVisibility(View.INVISIBLE);
            userView.addView(stateView);

            CircleImageView iconView = new CircleImageView(mOthersContainer.getContext());
            iconView.setLayoutParams(new LinearLayout.LayoutParams(imgWidthHeight, imgWidthHeight));
            iconView.setBorderWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics()));
            iconView.setBorderColor(Color.parseColor("#f1f1f1"));
            String peerName = GroupManager2.getCachedName(info.did);
            iconView.setImageBitmap(AvatarLoader.loadAvatar(getContext(), peerName));
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#4e91fd"));
            // An oval fill sits behind the round avatar.
            iconView.setBackground(shapeDrawable);
            userView.addView(iconView);

            TextView nameView = new TextView(mOthersContainer.getContext());
            nameView.setTextSize(10);
            nameView.setTextColor(Color.parseColor("#333333"));
            nameView.setText(info.name);
            nameView.setGravity(Gravity.CENTER_HORIZONTAL);
            nameView.setMaxLines(1);
            userView.addView(nameView);
            // showSharing and showSharingTimeout match tiles by this did tag, and
            // memberClickListener can read it from the clicked view.
            userView.setTag(info.did);
            userView.setOnClickListener(memberClickListener);

            mOthersContainer.addView(userView);
        }
    }

    @Override
    public final void showSharing(String did) {
        // Every tile whose tag equals did is updated, not just the first. did must be non-null
        // because equals is called on it.
        int childCount = mOthersContainer.getChildCount();
        for(int i = 0 ; i < childCount ; i++) {
            View child = mOthersContainer.getChildAt(i);
            if(did.equals(child.getTag())) {
                TextView stateView = (TextView) child.findViewById(R.id.tv_connecting);
                stateView.setText(R.string.members_connecting);
                stateView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void showSharingTimeout(String did) {
        int childCount = mOthersContainer.getChildCount();
        for(int i = 0 ; i < childCount ; i++) {
            View child = mOthersContainer.getChildAt(i);
            // The label is hidden again, but its connecting text is left in place.
            if(did.equals(child.getTag())) {
                TextView stateView = (TextView) child.findViewById(R.id.tv_connecting);
                stateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示成员拒绝请求的对话框
     * @param didList 拒绝请求的成员列表
     */
    @Override
    public final void showNickname(String didList) {
        // didList is already a single string and is put into the message as is.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.share_members_be_refused_message_format, didList))
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    @Override
    public final void onPeersChanged() {
        // The dialog cannot be cancelled, so the only way out is its button, whose listener
        // receives this activity.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.task_group_become_client)
                .setPositiveButton(R.string.sure, new ShareBackClickListener(this))
                .show();
    }

    @Override
    public final void showWifiWarning() {
        // The settings button acts through WifiSettingsClickListener; the continue button passes
        // null and only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.group_5ghz_notic)
                .setPositiveButton(R.string.group_5ghz_setting, new WifiSettingsClickListener(this))
                .setNegativeButton(R.string.group_5ghz_continue, null)
                .show();

    }
}
