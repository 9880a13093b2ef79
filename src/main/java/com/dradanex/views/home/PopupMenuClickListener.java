/*
 * Builds a new TrafficStatsPopup anchored to the clicked view on each click. It shows the popup
 * horizontally centred just below the anchor's bottom edge. A transparent background is set when
 * none exists, and both sizes wrap content. The animation style is applied after showing, and
 * update() pushes it to the visible popup.
 */
package com.dradanex.views.home;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dradanex.R;
import com.dradanex.ui.TrafficStatsPopup;

final class PopupMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    PopupMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TrafficStatsPopup popupMenu = new TrafficStatsPopup(view, new PopupActionListener(this));
        if(!popupMenu.popup.isShowing()) {
            if(popupMenu.popup.getBackground() == null) {
                popupMenu.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
            popupMenu.popup.setWidth(-2);
            popupMenu.popup.setHeight(-2);

            int[] location = new int[2];
            popupMenu.anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + popupMenu.anchor.getWidth(), location[1] + popupMenu.anchor.getHeight());
            // Gravity 49 is TOP | CENTER_HORIZONTAL (48 + 1), so y counts from the screen top; for
            // example, an anchor at y 100 with height 56 puts the popup at y 156.
            popupMenu.popup.showAtLocation(popupMenu.anchor, 49, 0, anchorRect.bottom);

            popupMenu.popup.setAnimationStyle(R.style.Animations_PopUpMenu_Top);
            popupMenu.popup.update();
        }
    }
}
