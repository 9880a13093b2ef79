/*
 * Carries a single command code. The constants name codes 9 to 16 for adding groups, tasks and
 * shares, inviting to or refusing shares and tasks, and removing task or share peers.
 */
package com.dradanex.model;

import lombok.Data;

@Data
public class CmdData {

    public static final int CODE_ADD_GROUP = 9;

    public static final int CODE_ADD_TASK = 10;

    public static final int CODE_ADD_SHARE = 11;

    public static final int CODE_INVITE_ADD_SHARE = 12;

    public static final int CODE_REFUSE_ADD_SHARE = 13;

    public static final int CODE_REFUSE_ADD_TASK = 14;

    public static final int CODE_REMOVE_TASK_PEER = 15;

    public static final int CODE_REMOVE_SHARE_PEER = 16;

    private int code;

}
