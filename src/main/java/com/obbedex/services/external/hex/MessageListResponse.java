/*
 * Holds one page of a message listing as parsed from the server's JSON. Each field is filled
 * through its @JsonField key, and the class offers only getters, so nothing in it changes a value
 * after parsing.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's messages. flush 1 means the list replaces what the client holds.
 */
public class MessageListResponse extends BaseResponse {
    @Exported
    @JsonField("items")
    private ArrayList<MessageItem> items;

    @Exported
    @JsonField("flush")
    private int flush;

    /**
     * Returns the list field itself, not a copy, so a change a caller makes to it is seen by every
     * other holder of this response.
     */
    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public int getFlush() {
        return flush;
    }

    /**
     * One message row. Implementing Serializable lets an item be stored whole with Java
     * serialization.
     */
    public static class MessageItem implements Serializable {
        @Exported
        @JsonField("id")
        private int id;

        /**
         * Seconds.
         */
        @Exported
        @JsonField("created_time")
        private long createdTime;

        @Exported
        @JsonField("msg_type")
        private int msgType;

        /**
         * 2 = unread.
         */
        @Exported
        @JsonField("redot")
        private int redot;

        @Exported
        @JsonField("title")
        private String title;

        public int getId() {
            return id;
        }

        public long getCreatedTime() {
            return createdTime;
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
    }
}
