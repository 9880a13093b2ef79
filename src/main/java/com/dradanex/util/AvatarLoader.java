package com.dradanex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradanex.R;

public final class AvatarLoader {
    public final static int[]
    avatarResIds = {
        R.mipmap.ic_avatar_0,
        R.mipmap.ic_avatar_1,
        R.mipmap.ic_avatar_2,
        R.mipmap.ic_avatar_3,
        R.mipmap.ic_avatar_4,
        R.mipmap.ic_avatar_5 };

    //p 读取头像图片
    public static Bitmap loadAvatar(Context context, String avatarPath) {
        int resId = 0;
        if (avatarPath != null && avatarPath.startsWith("avatar://")) {
            try {
                int index = Integer.parseInt(avatarPath.substring(9));
                if (index >= 0 && index < avatarResIds.length) {
                    resId = avatarResIds[index];
                }
            } catch (NumberFormatException e) {
                resId = 0;
            }
        }
        // 0 marks no usable index (null, another scheme, a bad number or out of range), and each
        // of these loads avatar 0.
        if (resId == 0) {
            resId = avatarResIds[0];
        }
        Bitmap avatarBitmap = null;
        Resources res = context.getResources();
        avatarBitmap = BitmapFactory.decodeResource(res, resId);
        return avatarBitmap;
    }
}
