/*
 * Lays out an avatar and a one-line nickname field in code. onCreate loads the stored user info,
 * or a blank one, and onBackPressed checks the edited nickname before letting the screen close.
 */
package com.dradanex.views;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradanex.R;
import com.dradanex.model.UserInfo;
import com.dradanex.util.AppPreferences;
import com.dradanex.util.AvatarLoader;

/**
 * The user's avatar and nickname. The nickname is saved when leaving; an empty one is not saved:
 * a dialog says so, puts the stored nickname back and leaves through BackPressClickListener.
 */
public class UserInfoActivity extends ToolbarActivity {

    ImageView avatarView;
    EditText nicknameView;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        avatarView = new ImageView(this);
        nicknameView = new EditText(this);
        nicknameView.setSingleLine(true);
        content.addView(avatarView);
        content.addView(nicknameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        userInfo = AppPreferences.getInstance(getApplicationContext()).getUserInfo();
        // With no stored user yet, a fresh UserInfo is used, so later calls never meet null.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        avatarView.setImageBitmap(AvatarLoader.loadAvatar(getApplicationContext(), userInfo.getAvatar()));
        nicknameView.setText(userInfo.getNickname());
    }

    @Override
    public void onBackPressed() {
        // The text is trimmed first, so a name of only spaces counts as empty, and ' abc ' is
        // saved as 'abc'.
        String nickname = nicknameView.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            // Restoring the stored nickname into the field means leaving through the dialog keeps
            // the old name.
            nicknameView.setText(userInfo.getNickname());
            new AlertDialog.Builder(this).setMessage(R.string.user_info_nickname_empty)
                    .setPositiveButton(R.string.sure, new BackPressClickListener(this))
                    .show();
            // Returning without super.onBackPressed keeps the screen open until the dialog's
            // button is pressed.
            return;
        }
        // The nickname is saved only when it changed, so an unchanged name writes nothing to
        // preferences.
        if (!nickname.equals(userInfo.getNickname())) {
            userInfo.setNickname(nickname);
            AppPreferences.getInstance(getApplicationContext()).saveUserInfo(userInfo);
        }
        // Reached only with a non-empty nickname, whether saved or unchanged.
        super.onBackPressed();
    }
}
