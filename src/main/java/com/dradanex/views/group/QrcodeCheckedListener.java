/*
 * Forwards each checked change of a compound button to TabGroupReceive.onQrcodeCheckedChanged,
 * passing the new checked state, and keeps the view binding it was created with.
 */
package com.dradanex.views.group;

import android.widget.CompoundButton;

final class QrcodeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TabGroupReceive_ViewBinding binding;
    final TabGroupReceive receive;

    QrcodeCheckedListener(TabGroupReceive_ViewBinding binding, TabGroupReceive receive) {
        this.binding = binding;
        this.receive = receive;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.receive.onQrcodeCheckedChanged(z);
    }
}
