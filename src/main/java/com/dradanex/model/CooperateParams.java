/*
 * Holds a confirmation flag together with the task and peer names it concerns.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class CooperateParams {

    private boolean confirm;

    private String taskName;

    private String peerName;
}
