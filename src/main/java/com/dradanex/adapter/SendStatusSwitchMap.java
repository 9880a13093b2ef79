/*
 * Builds the task status lookup for the send task status switch, giving case numbers 1 to 7 keyed
 * by enum ordinal.
 */
package com.dradanex.adapter;

import com.dradanex.model.TaskInfo;

/**
 * Maps each task status to the case index used by the send task status switch.
 */
final class SendStatusSwitchMap {
    /**
     * CHECKING and WAITING get no entry here, so their slots read 0. The numbering also differs
     * from the online map: PAUSED is 2 here but 3 there.
     */
    static final int[] TASK_STATUS = new int[TaskInfo.TaskStatus.values().length];

    static {
        // As in the online map, a constant missing at run time leaves its slot at 0 and does not
        // fail initialization.
        try {
            TASK_STATUS[TaskInfo.TaskStatus.STOPED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.DOWNLOADING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.SEEDING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.FINISHED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.INVALID.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS[TaskInfo.TaskStatus.ERROR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
