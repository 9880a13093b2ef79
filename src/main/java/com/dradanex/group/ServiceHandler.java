/*
 * Runs every message on the given Looper and hands it, together with the service, to
 * CooperationService.handleMessage.
 */
package com.dradanex.group;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 将消息交给 CooperationService 处理
 *
 * ShpEventRelay 发送的消息类型:
 *   0 - 被动任务接收
 *   1 - 数据接收
 *   2 - 统计数据
 *   3 - P2P 组创建成功
 *   4 - 被动入组响应
 */
final class ServiceHandler extends Handler {
    final CooperationService service;

    ServiceHandler(CooperationService cooperationService, Looper looper) {
        super(looper);
        this.service = cooperationService;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The base Handler.handleMessage does nothing, so this call does not affect dispatch.
        super.handleMessage(msg);
        CooperationService.handleMessage(this.service, msg);
    }
}
