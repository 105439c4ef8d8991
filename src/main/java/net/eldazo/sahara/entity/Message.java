package net.eldazo.sahara.entity;

import java.io.Serializable;

/**
 * A message: type 0 from the system, 1 read-only, 2 a request to join my team, 3 an invitation to
 * a team, 4 a friend request. The sender and team are Parcelable only, so they are not serialized.
 */
public class Message implements Serializable {

    private int msgId;
    private int messageType;
    private String message;
    private String time;
    private boolean isRead;
    private transient User fromUserInfo;
    private transient Team userTeam;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public User getFromUserInfo() {
        return fromUserInfo;
    }

    public void setFromUserInfo(User fromUserInfo) {
        this.fromUserInfo = fromUserInfo;
    }

    public Team getUserTeam() {
        return userTeam;
    }

    public void setUserTeam(Team userTeam) {
        this.userTeam = userTeam;
    }
}
