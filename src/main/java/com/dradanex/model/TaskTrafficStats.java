/*
 * Lombok data holder of per-task byte counters, including upload and mobile traffic.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class TaskTrafficStats {
    private String taskHash;
    private long myBytes;
    private long mobileBytes;
    private long uploadBytes;
    private long uploadMobileBytes;


}
