/*
 * Turns a tap in the task options list into a listener callback. It closes the menu's dialog,
 * reads the tapped row's title and matches it against the option strings to choose which
 * TaskOptionsListener method receives the menu's task.
 */
package com.dradanex.views.library;

import android.view.View;
import android.widget.AdapterView;

import com.dradanex.R;

public final class TaskOptionsClickListener implements AdapterView.OnItemClickListener {
   final TaskOptionsMenu menu;

   public TaskOptionsClickListener(TaskOptionsMenu menu) {
      this.menu = menu;
   }

   @Override
   public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // The dialog is dismissed even when no listener is set.
      this.menu.dialog.dismiss();
      if(this.menu.listener != null) {
         // Position indexes menu.items, so the list must show rows in the order addItem added
         // them; a title matching no option string does nothing.
         String item = (String)this.menu.items.get(position).get("title");
         // Matching is by localized text, so if two options resolve to the same title, the earlier
         // branch wins.
         if(item.equals(this.menu.context.getString(R.string.task_options_open))) {
            this.menu.listener.onOpen(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_copy_url))) {
            this.menu.listener.onCopyUrl(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_share))) {
            this.menu.listener.onShare(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_play))) {
            this.menu.listener.onPlay(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_download))) {
            this.menu.listener.onDownload(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_pause))) {
            this.menu.listener.onPause(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_delete))) {
            this.menu.listener.onDelete(this.menu.task);
         } else if(item.equals(this.menu.context.getString(R.string.task_options_timer))) {
            this.menu.listener.onTimer(this.menu.task);
         }
      }

   }
}
