/*
 * Implements CooperateAdapter.ClickListener, holding the GroupManagerFragment given at
 * construction as its host.
 */
package com.dradanex.views.group;

import com.dradanex.adapter.CooperateAdapter;

final class GroupListenerHolder implements CooperateAdapter.ClickListener {
    final GroupManagerFragment host;

    GroupListenerHolder(GroupManagerFragment fragment) {
        this.host = fragment;
    }
}
