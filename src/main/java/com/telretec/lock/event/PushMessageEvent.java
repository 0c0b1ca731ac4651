/*
 * Immutable event: the message text is fixed at construction and may be null.
 */
package com.telretec.lock.event;

/**
 * 推送消息的 EventBus 事件："取消"、"退出登录" 或推送的提示文字
 */
public class PushMessageEvent {

    private String message;

    public PushMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
