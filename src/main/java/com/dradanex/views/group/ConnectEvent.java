/*
 * Bus event: the connecting flag makes TabGroupReceive show a progress dialog, and the failed flag
 * dismisses it.
 */
package com.dradanex.views.group;

public final class ConnectEvent {
    public boolean connecting = false;
    public boolean failed = false;
}
