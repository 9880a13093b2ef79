/*
 * Builds a horizontal row in code, with a square icon beside a column holding a title and a
 * content line, and adds it straight to the window manager as a full-width overlay pinned to the
 * top. Because the constructor calls addView, creating the object is what puts it on screen.
 * Removal goes through a handler tied to the main looper: message what 0 calls dismiss. dismiss
 * removes the view only while it still has a parent, so a second call does nothing.
 */
package com.dradanex.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notification-like toast at the top of the screen: an icon, a title and a text. It shows as
 * soon as it is made and removes itself when its handler gets message 0 (sent after duration).
 */
public class NotificationToast {

    public Drawable icon;
    public CharSequence title;
    public CharSequence content;
    public long duration;

    public final View rootView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView contentView;
    public final Handler handler;

    private final WindowManager windowManager;

    public NotificationToast(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels; the cast truncates. For example, at density 2.0 the padding is
        // 24 px.
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xF0FFFFFF);
        iconView = new ImageView(context);
        // The icon is a fixed square of 40 dp; at density 2.0 that is 80 x 80 px.
        int size = (int) (40 * density);
        root.addView(iconView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xFF000000);
        contentView = new TextView(context);
        contentView.setTextColor(0xFF666666);
        texts.addView(titleView);
        texts.addView(contentView);
        // A width of 0 with weight 1 makes the text column take all the width the icon leaves
        // over. The single-line title then ellipsizes against that width rather than pushing the
        // row wider.
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rootView = root;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window spans the full width and is only as tall as its content. It is not focusable
        // and not touch modal, so key input stays with the window below and touches outside the
        // toast pass through to it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // windowManager must be assigned before this call, and rootView must be complete before
        // it, since this call puts the view on screen.
        windowManager.addView(rootView, params);
        // The handler is created only after the view is added, so dismiss never runs before the
        // view is in the window.
        handler = new DismissHandler(this);
    }

    public void dismiss() {
        // The parent check keeps dismiss idempotent: after removeView the view has no parent, so a
        // repeated message 0 does not call removeView again.
        if (rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
    }

    public static class Builder {
        public final Context context;
        public Drawable icon;
        public CharSequence title;
        public CharSequence content;
        public long duration;

        public Builder(Context context) {
            this.context = context;
        }
    }

    static final class DismissHandler extends Handler {
        final NotificationToast toast;

        DismissHandler(NotificationToast toast) {
            // Binding to the main looper makes handleMessage run on the UI thread whichever thread
            // built the toast, which removeView needs.
            super(Looper.getMainLooper());
            this.toast = toast;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 dismisses; every other message code is ignored.
            if (msg.what == 0) {
                toast.dismiss();
            }
        }
    }
}
