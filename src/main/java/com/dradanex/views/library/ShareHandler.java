/*
 * Runs the share presenter's main-thread refreshes by message code: 0 reloads both peer lists, 1
 * reloads group peers and re-posts itself every 5 seconds, and 2 only re-posts itself every 1.5
 * seconds.
 */
package com.dradanex.views.library;

import android.os.Handler;
import android.os.Message;

final class ShareHandler extends Handler {
   final TaskSharePresenter presenter;

   ShareHandler(TaskSharePresenter p) {
      this.presenter = p;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Every branch checks isViewAttached first, so loops 1 and 2 stop re-posting once the view
      // detaches.
      if(msg.what == 0) {
         // Task peers changed in the provider.
         if(this.presenter.isViewAttached()) {
            this.presenter.refreshCooperatePeers();
            this.presenter.refreshGroupPeers();
         }
      } else if(msg.what == 1) {
         // Periodic refresh of the group peers.
         if(this.presenter.isViewAttached()) {
            this.presenter.refreshGroupPeers();
            this.presenter.handler.sendEmptyMessageDelayed(1, 5000L);
         }
      } else if(msg.what == 2 && this.presenter.isViewAttached()) {
         // Keeps ticking while invitations are pending.
         this.presenter.handler.sendEmptyMessageDelayed(2, 1500L);
      }

   }
}
