/*
 * Lets the user type or pick a download source and routes it by kind. The data of a VIEW intent
 * prefills the field. Browse opens a picker limited to .torrent files and forwards the chosen path
 * to AddTaskActivity. Continue trims the input. An http or https URL is registered as an HTTP task
 * right away, stored through TaskProvider, tracked by TaskUpdateService and opened on its detail
 * screen. A magnet link goes to AddTaskActivity for file selection, and anything else shows an
 * error toast.
 */
package com.dradanex.views.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.EditText;

import java.util.HashMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradanex.R;
import com.dradanex.XApplication;
import com.dradanex.common.IntentUtils;
import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;
import com.dradanex.provider.TaskProvider;
import com.dradanex.service.TaskUpdateService;
import com.dradanex.views.ToolbarActivity;
import com.dradanex.views.explore.SelectFileActivity;
import com.dradanex.views.library.TaskDetailActivity;

public class BeginAddTaskActivity extends ToolbarActivity {

  /**
   * Matched in onActivityResult to recognise the file picker's reply.
   */
  private static final int REQUEST_SELECT_FILES = 100;

  @BindView(R.id.edt_uri)
  EditText edtUri;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_begin_add_task);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ButterKnife.bind(this);

    Intent intent = getIntent();
    String uri = null;
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      uri = intent.getDataString();
    }

    if (!TextUtils.isEmpty(uri)) {
      edtUri.setText(uri);
      // Puts the cursor after the prefilled text.
      edtUri.setSelection(uri.length());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_SELECT_FILES && resultCode == Activity.RESULT_OK) {
      // The picked path becomes AddTaskActivity's uri. Since it is not http, and no task-hash
      // extra is set, that screen builds a BtAddTaskPresenter for it.
      String path = data.getStringExtra("extra.file_path");
      // Continue to choose files
      Intent nextIntent = new Intent(getApplicationContext(), AddTaskActivity.class);
      nextIntent.putExtra("extra.uri", path);
      startActivity(nextIntent);
      // Finishing removes this screen, so back from the next screen doesn't return to it.
      finish();
    }
  }

  @OnClick ({ R.id.btn_browse})
  void onBrowseClicked() {
    Intent nextIntent = new Intent(getApplicationContext(), SelectFileActivity.class);
    // The extension is given without a dot.
    nextIntent.putExtra("extra.filter_extensions", new String[]{"torrent"});
    startActivityForResult(nextIntent, REQUEST_SELECT_FILES);
  }

  @OnClick ({ R.id.btn_continue})
  void onContinueClicked() {
    // Trimming keeps surrounding spaces out of the URL check; input that is empty after trimming
    // only shows a toast.
    String uri = edtUri.getText().toString().trim();
    if (TextUtils.isEmpty(uri)) {
      showToast(R.string.begin_add_task_empty);
      return;
    }

    if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
      // Create task now
      String savePath = XApplication.getInstance().savePath;
      ShpManager.AddTaskParams addTaskParams = new ShpManager.AddTaskParams();
      addTaskParams.url = uri;
      addTaskParams.savePath = savePath;
      addTaskParams.taskType = ShpManager.TaskType.HTTP;
      addTaskParams.needResume = true;
      addTaskParams.fileName = "";
      // Optional headers come from the launching intent; when the extra is absent this is null.
      HashMap<String, String> headers = (HashMap<String, String>) getIntent().getSerializableExtra("extra.headers");
      addTaskParams.httpHeaders = headers;

      // A negative id means registration failed: taskInfo stays null and the failure toast is
      // shown below.
      int taskId = XApplication.getInstance().taskManager.createAndRegisterTask(addTaskParams);
      TaskInfo taskInfo = null;
      if (taskId >= 0) {
        ShpManager.HttpTaskInfo info = ShpManager.getHttpTaskInfo(taskId);
        taskInfo = new TaskInfo();
        taskInfo.setName(info.fileName);
        // The URL doubles as the task hash, so this HTTP task is identified by its URL in the
        // provider.
        taskInfo.setTaskHash(uri);
        taskInfo.setUrl(uri);
        taskInfo.setHttpHeaders(headers);
        taskInfo.setSavePath(savePath);
        taskInfo.setTaskType(addTaskParams.taskType);
        taskInfo.setHaveMetadata(true);
        // Maps the engine's status onto TaskInfo's. NO_METADATA counts as downloading but also
        // clears the metadata flag set above.
        switch (info.status) {
          case TASK_STATUS_NULL:
            taskInfo.setStatus(TaskInfo.TaskStatus.INVALID);
            break;
          case NO_METADATA:
            taskInfo.setStatus(TaskInfo.TaskStatus.DOWNLOADING);
            taskInfo.setHaveMetadata(false);
            break;
          case DOWNLOADING:
            taskInfo.setStatus(TaskInfo.TaskStatus.DOWNLOADING);
            break;
          case SEEDING:
            taskInfo.setStatus(TaskInfo.TaskStatus.SEEDING);
            break;
          case FINISHED:
            taskInfo.setStatus(TaskInfo.TaskStatus.FINISHED);
            break;
          case ERROR:
            taskInfo.setStatus(TaskInfo.TaskStatus.ERROR);
            break;
        }
        taskInfo.setCreateTime(System.currentTimeMillis());
        // An HTTP task holds a single file.
        taskInfo.setCount(1);
        TaskProvider.insertTask(getApplicationContext(), taskInfo);
        TaskUpdateService.startUpdate(getApplicationContext(), taskId);
      }

      if (taskInfo != null) {
        // Show the new task's details
        Intent nextIntent = TaskDetailActivity.newIntent(getApplicationContext(), taskInfo);
        // Tells the detail screen that this task was opened straight from creation.
        nextIntent.putExtra("extra.back_to_library", true);
        startActivity(nextIntent);
        finish();
      } else {
        showToast(R.string.create_task_fail);
      }

    } else if (IntentUtils.MAGNET.isPattern(uri)) {
      // Continue to choose files
      Intent nextIntent = new Intent(getApplicationContext(), AddTaskActivity.class);
      nextIntent.putExtra("extra.uri", uri);
      startActivity(nextIntent);
      finish();
    } else {
      showToast(R.string.begin_add_task_invalid);
    }
  }

}
