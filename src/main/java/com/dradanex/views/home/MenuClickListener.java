package com.dradanex.views.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dradanex.R;
import com.dradanex.views.CrashLogActivity;
import com.dradanex.views.UserInfoActivity;
import com.dradanex.views.other.FeedbackActivity;
import com.dradanex.views.other.GroupConfigActivity;
import com.dradanex.views.other.SettingsActivity;
import com.dradanex.views.other.ShareAppActivity;

final class MenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.feedback:
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.share_app:
                activity.startActivity(new Intent(activity, ShareAppActivity.class));
                break;
            case R.id.rate:
                String link = "market://details?id=" + activity.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(link));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.lead_user_rating_no_market, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.id.exit:
                MainActivity.showExitDialog(this.activity);
                break;
            case R.id.crash_log:
                activity.startActivity(new Intent(activity, CrashLogActivity.class));
                break;
            case R.id.group_config:
                activity.startActivity(new Intent(activity, GroupConfigActivity.class));
                break;
            case R.id.iv_avatar:
            case R.id.tv_nickname:
                activity.startActivity(new Intent(activity, UserInfoActivity.class));
                break;
        }
        // Runs after the switch for any id, matched or not.
        activity.drawerLayout.closeDrawers();
    }
}
