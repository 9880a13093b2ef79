package com.dradanex.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dradanex.group.jni.ShpManager;
import com.dradanex.model.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * TaskProvider as the manifest registers it, reached through the application's ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskProviderTest {

    @Test
    public void taskRowGoesInAndComesBackThroughTheContentUri() {
        Context context = RuntimeEnvironment.getApplication();
        TaskInfo task = new TaskInfo();
        task.setTaskHash("http://127.0.0.1/a.mp4");
        task.setUrl("http://127.0.0.1/a.mp4");
        task.setName("a.mp4");
        task.setSavePath("/sdcard/DradaNex");
        task.setTaskType(ShpManager.TaskType.HTTP);
        task.setStatus(TaskInfo.TaskStatus.WAITING);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", "k=v");
        task.setHttpHeaders(headers);
        task.setFileIndexs(new int[] {0, 2});
        task.setLength(1000);

        Uri uri = TaskProvider.insertTask(context, task);
        assertEquals("task_info", uri.getPathSegments().get(0));

        // The raw row, read with the resolver on the provider's content URI.
        try (Cursor c = context.getContentResolver().query(TaskContract.TaskInfo2.CONTENT_URI,
                new String[] {"name", "task_type", "state", "length"}, "task_hash=?",
                new String[] {"http://127.0.0.1/a.mp4"}, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            assertEquals("a.mp4", c.getString(0));
            assertEquals("HTTP", c.getString(1));
            assertEquals("WAITING", c.getString(2));
            assertEquals(1000, c.getLong(3));
        }

        // Inserting the same hash again updates the row in place; the task reads back whole.
        task.setStatus(TaskInfo.TaskStatus.DOWNLOADING);
        TaskProvider.insertTask(context, task);
        assertEquals(1, TaskProvider.getAllTasks(context).size());
        TaskInfo back = TaskProvider.getTask(context, "http://127.0.0.1/a.mp4");
        assertEquals(TaskInfo.TaskStatus.DOWNLOADING, back.getStatus());
        assertEquals(headers, back.getHttpHeaders());
        assertArrayEquals(new int[] {0, 2}, back.getFileIndexs());
        assertEquals(1, TaskProvider.getUnfinishedTasks(context).size());

        TaskProvider.updateTaskStatus(context, "http://127.0.0.1/a.mp4", TaskInfo.TaskStatus.FINISHED);
        assertEquals(0, TaskProvider.getUnfinishedTasks(context).size());
        TaskProvider.deleteTask(context, "http://127.0.0.1/a.mp4");
        assertNull(TaskProvider.getTask(context, "http://127.0.0.1/a.mp4"));
    }
}
