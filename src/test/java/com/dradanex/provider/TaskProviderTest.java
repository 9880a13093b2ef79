/*
 * Round-trips one HTTP task through TaskProvider and the content resolver. insertTask writes it, a
 * query on the content URI by task_hash finds the row, and taskFromCursor rebuilds a TaskInfo
 * whose name, type, status, length and headers must match. A second insert with the same hash must
 * replace the row rather than add one. A finished task must drop out of getUnfinishedTasks, and
 * after deleteTask succeeds getTask must return null.
 */
package com.dradanex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskProviderTest {

    @Test
    public void taskRowGoesInAndComesBackThroughTheContentUri() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();

        TaskInfo task = new TaskInfo();
        // The URL doubles as the hash, the key that the query, delete and get all use.
        task.setTaskHash("http://127.0.0.1/a.mp4");
        task.setUrl("http://127.0.0.1/a.mp4");
        task.setTaskType(ShpManager.TaskType.HTTP);
        task.setStatus(TaskInfo.TaskStatus.DOWNLOADING);
        task.setName("a.mp4");
        task.setSavePath("/sdcard/DradaNex");
        task.setLength(4096);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", "http://127.0.0.1/");
        // A header map must come back from the cursor with the same entry as stored.
        task.setHttpHeaders(headers);
        TaskProvider.insertTask(context, task);

        // A null projection returns all columns; the selection matches task_hash against the hash.
        Cursor c = resolver.query(TaskContract.TaskInfo2.CONTENT_URI, null, "task_hash=?",
                new String[]{"http://127.0.0.1/a.mp4"}, null);
        // moveToFirst fails the test if the insert left no matching row.
        assertTrue(c.moveToFirst());
        TaskInfo back = TaskProvider.taskFromCursor(c);
        c.close();
        assertEquals("a.mp4", back.getName());
        assertEquals(ShpManager.TaskType.HTTP, back.getTaskType());
        assertEquals(TaskInfo.TaskStatus.DOWNLOADING, back.getStatus());
        assertEquals(4096, back.getLength());
        assertEquals("http://127.0.0.1/", back.getHttpHeaders().get("Referer"));

        // inserting the same hash again overwrites the row; a finished task is no longer unfinished
        task.setStatus(TaskInfo.TaskStatus.FINISHED);
        TaskProvider.insertTask(context, task);
        // One row after two inserts shows the second replaced the first.
        assertEquals(1, TaskProvider.getAllTasks(context).size());
        List<TaskInfo> unfinished = TaskProvider.getUnfinishedTasks(context);
        assertTrue(unfinished.isEmpty());

        assertTrue(TaskProvider.deleteTask(context, task.getTaskHash()));
        assertNull(TaskProvider.getTask(context, task.getTaskHash()));
    }
}
