/*
 * Turns a MessageListResponse into this class's own message list: convert makes a new MessageItem
 * for each source entry and copies five of its fields. The result owns its list, and the setters
 * let a caller replace the list or fill in uid afterwards.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class UserMessageList implements Serializable {

    /**
     * Only setUid writes this field.
     */
    private int uid;
    private ArrayList<MessageItem> items;

    /**
     * Copies id, created time, type, redot and title from each item. uid is never copied and stays
     * 0. A null input returns null.
     */
    public static UserMessageList convert(MessageListResponse messageListResponse) {
        if (messageListResponse == null) {
            return null;
        }

        UserMessageList messageList = new UserMessageList();
        ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
        // The source list is read once and is not kept. The result is a new list of new items.
        ArrayList<MessageListResponse.MessageItem> responseItems = messageListResponse.getItems();
        // With no source items, the result keeps items null rather than an empty list, so callers
        // must check getItems for null.
        if (responseItems == null)
            return messageList;
        // Entries keep their source order. There is no null check here, so a null entry throws
        // NullPointerException at item.getId().
        for(MessageListResponse.MessageItem item : responseItems) {
            MessageItem messageItem = new MessageItem();
            messageItem.setId(item.getId());
            messageItem.setCreatedTime(item.getCreatedTime());
            messageItem.setMsgType(item.getMsgType());
            messageItem.setRedot(item.getRedot());
            messageItem.setTitle(item.getTitle());
            messageItems.add(messageItem);
        }
        // The new list is stored as is. getItems later hands out this same list.
        messageList.setItems(messageItems);
        return messageList;
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public int getUid() {
        return uid;
    }

    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
