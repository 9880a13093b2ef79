/*
 * Forwards WifiConnector events to GroupManager's listener: a formed group becomes onGroupReady,
 * and exhausted retries become onDisconnected. Nothing happens while no listener is set.
 */
package com.dradanex.group;

final class ConnectorCallbacks implements WifiConnector.ConnectorListener {

    final GroupManager group;

    ConnectorCallbacks(GroupManager group) {
        this.group = group;
    }

    @Override
    public final void onGroupFormed() {
        if (group.listener != null) {
            group.listener.onGroupReady();
        }
    }

    @Override
    public final void onRetryTimeout() {
        if (group.listener != null) {
            group.listener.onDisconnected();
        }
    }
}
