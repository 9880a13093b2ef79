/*
 * Builds a lookup from task status ordinal to a small case number, from 1 to 9, for the online
 * library status switch.
 */
package com.dradanex.adapter;

import com.dradanex.model.TaskInfo;

/**
 * Maps each task status to the case index used by the online library status switch.
 */
final class OnlineStatusSwitchMap {
    /**
     * Indexed by ordinal, so the array is as long as the enum; a status with no assignment below
     * reads 0.
     */
    static final int[] TASK_STATUS = new int[TaskInfo.TaskStatus.values().length];

    static {
        // Each assignment has its own try, so a constant absent from the enum at run time only
        // leaves its slot at 0 and does not stop class initialization; for example, DOWNLOADING
        // reads 4.
        try {
            TASK_STATUS[TaskInfo.TaskStatus.STOPED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.CHECKING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.DOWNLOADING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.SEEDING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.FINISHED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.INVALID.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.ERROR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.WAITING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
