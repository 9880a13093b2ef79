/*
 * Personal tab that shows the stored user's nickname and avatar, with entries for feedback,
 * sharing, rating, settings, exit, crash log and group config, each opening an activity or a
 * dialog. ButterKnife.bind in onViewCreated pairs this class with TabPersonal_ViewBinding, whose
 * click actions call the package-private handlers here. The crash-log, test and group-config
 * entries are hidden right after binding, so only the other entries can be reached on screen.
 */
package com.dradanex.views.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.model.UserInfo;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AvatarLoader;
import com.dradanex.views.CrashLogActivity;
import com.dradanex.views.base.BaseTabFragment;
import com.dradanex.views.other.FeedbackActivity;
import com.dradanex.views.other.GroupConfigActivity;
import com.dradanex.views.other.SettingsActivity;
import com.dradanex.views.other.ShareAppActivity;

public class TabPersonal extends BaseTabFragment {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.tv_nickname)
    TextView tvNickname;

    @BindView(R.id.crash_log)
    View vCrashLog;

    @BindView(R.id.add_test)
    View vAddTest;

    @BindView(R.id.group_config)
    View vGroupConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before the visibility calls below, because those fields are null until
        // it runs.
        ButterKnife.bind(this, view);

        vCrashLog.setVisibility(View.GONE);
        vAddTest.setVisibility(View.GONE);
        vGroupConfig.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is read again on every resume, so a nickname or avatar changed in another
        // activity shows when the user returns.
        UserInfo userInfo = AppPreferences.getInstance(getActivity().getApplicationContext())
                .getUserInfo();
        tvNickname.setText(userInfo.getNickname());

        String avatar = userInfo.getAvatar();
        Bitmap avatarBitmap = AvatarLoader.loadAvatar(getContext(), avatar);
        ivAvatar.setImageBitmap(avatarBitmap);
    }

    @Override
    public final int getIconOffRes() {
        return R.mipmap.ic_tab_personal_off;
    }

    @Override
    public final int getIconOnRes() {
        return R.mipmap.ic_tab_personal_on;
    }

    @Override
    public final int getBadgeRes() {
        return 0;
    }

    @Override
    public final int getHintRes() {
        return 0;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.tab_personal);
    }

    @Override
    public final String getTabTag() {
        return null;
    }

    /**
     * Handlers stay package-private so the click actions in this package can call them directly;
     * making them private would break those calls.
     */
    @OnClick
    void onFeedbackClicked() {
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }

    @OnClick
    void onShareAppClicked() {
        startActivity(new Intent(getContext(), ShareAppActivity.class));
    }

    @OnClick
    void onRateClicked() {
        // Opens the store listing for this app's own package through a market: URI. If no app can
        // handle it, the ActivityNotFoundException becomes a short toast instead of a crash.
        final String appPackageName = getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivity(), R.string.lead_user_rating_no_market, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @OnClick
    void onSettingsClicked() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * Confirming goes to an ExitConfirmListener built with this fragment, which stops unfinished
     * tasks and finishes the activity; cancel passes null and only closes the dialog.
     */
    @OnClick
    void onExitClicked() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.sure, new ExitConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @OnClick
    void onCrashLogClicked() {
        startActivity(new Intent(getContext(), CrashLogActivity.class));
    }

    @OnClick
    void onTestClicked() {
    }

    @OnClick
    void onGroupConfigClicked() {
        startActivity(new Intent(getContext(), GroupConfigActivity.class));
    }

}
