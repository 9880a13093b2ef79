/*
 * Flips GroupActivity.menuExpanded on each tap and animates the circle menu between full size and
 * 0.37 scale over 300 ms, swapping the indicator icon to match. When the flag becomes true the
 * menu shrinks to 0.37; when it becomes false the menu grows back to 1.0.
 */
package com.dradanex.views.group;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dradanex.R;

final class ToggleMenuClickListener implements View.OnClickListener {
    final GroupActivity activity;

    ToggleMenuClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The flag flips before the branch, so the first tap (flag starting false) shrinks the
        // menu and shows the "show" icon.
        activity.menuExpanded = !activity.menuExpanded;
        if (activity.menuExpanded) {
            // scaleX and scaleY play together under one interpolator, so the menu shrinks evenly
            // about its pivot. Each animation starts from a fixed value, so a tap during a running
            // animation jumps to that start value.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.circleMenu, "scaleX", 1.0F, 0.37F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.circleMenu, "scaleY", 1.0F, 0.37F);
            AnimatorSet animSet = new AnimatorSet();
            animSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animSet.play(scaleX).with(scaleY);
            animSet.setDuration(300);
            animSet.start();

            activity.toggleIndicator.setImageResource(R.drawable.ic_toggle_menu_show);
        } else {
            // Reverse path: scales from 0.37 back to 1.0, restoring full size, and sets the "hide"
            // icon.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.circleMenu, "scaleX", 0.37F, 1.0F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.circleMenu, "scaleY", 0.37F, 1.0F);
            AnimatorSet animSet = new AnimatorSet();
            animSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animSet.play(scaleX).with(scaleY);
            animSet.setDuration(300);
            animSet.start();

            activity.toggleIndicator.setImageResource(R.drawable.ic_toggle_menu_hide);
        }
    }
}
