/*
 * Plain serializable holder for one message entry: a title, numeric id and type, a creation time
 * stored as a long, and a redot int, each exposed through a matching getter and setter with no
 * validation or derived values.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class MessageItem implements Serializable {

    private String title;
    private int id;
    private int msgType;
    private long createdTime;
    private int redot;

    public long getCreatedTime() {
        return createdTime;
    }

    public int getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getRedot() {
        return redot;
    }

    public String getTitle() {
        return title;
    }


    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setRedot(int redot) {
        this.redot = redot;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
