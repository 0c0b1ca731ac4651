/*
 * The type can't change after construction; content stays null and userType 0 until their setters
 * run, so receivers must not rely on them for events that don't set them.
 */
package com.telretec.lock.event;

/**
 * EventBus 消息：messageType 区分事件，content / userType 按事件需要携带
 */
public class MessageEvent {

    private int messageType;
    private String content;
    private byte userType;

    public MessageEvent(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte getUserType() {
        return userType;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }
}
