/*
 * Lombok data holder for one participant's name and download progress in a task.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class TaskMember {
    private String name;
    private float percent;
    private long downloadSize;
    private long fileSize;


}
