/*
 * Holds a task's options menu state: the context, the task, the callback listener, the dialog and
 * the rows built by addItem, which the click listener reads back by position.
 */
package com.dradanex.views.library;

import android.app.Dialog;
import android.content.Context;

import com.dradanex.model.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskOptionsMenu {
   public Context context;
   public TaskInfo task;
   public TaskOptionsMenu.TaskOptionsListener listener;
   public Dialog dialog;
   public List<Map<String, Object>> items = new ArrayList<>();

   public TaskOptionsMenu(Context context, TaskInfo task) {
      this.context = context;
      this.task = task;
   }

   /**
    * Each row is a map with an Integer under "icon" and the resolved title string under "title";
    * rows keep insertion order.
    */
   public final void addItem(int iconResId, int titleResId) {
      Map<String, Object> item = new HashMap<>();
      item.put("icon", Integer.valueOf(iconResId));
      item.put("title", this.context.getString(titleResId));
      this.items.add(item);
   }

   public interface TaskOptionsListener {
      void onPlay(TaskInfo task);

      void onPause(TaskInfo task);

      void onDelete(TaskInfo task);

      void onTimer(TaskInfo task);

      void onDownload(TaskInfo task);

      void onCopyUrl(TaskInfo task);

      void onShare(TaskInfo task);

      void onOpen(TaskInfo task);
   }
}
