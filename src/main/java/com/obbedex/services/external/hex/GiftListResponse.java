/*
 * Parses a gift package reply whose gifts object splits items into unused and expired groups, then
 * flattens both groups into one list. getGiftList marks each item's expired flag by the group it
 * came from, since that flag has no JSON key of its own, and returns unused items ahead of expired
 * ones.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 礼包响应
 */
public class GiftListResponse extends BaseResponse {
    @Exported
    @JsonField("gifts")
    public GiftGroups maps;

    /**
     * UNUSED maps to normal and EXPIRED to expired; either list may be null, and getGiftList
     * checks both before use.
     */
    public static class GiftGroups {
        @Exported
        @JsonField("UNUSED")
        public ArrayList<GiftItem> normal;

        @Exported
        @JsonField("EXPIRED")
        public ArrayList<GiftItem> expired;

        public ArrayList<GiftItem> getExpired() {
            return expired;
        }

        public ArrayList<GiftItem> getNormal() {
            return normal;
        }

        public void setExpired(ArrayList<GiftItem> expired) {
            this.expired = expired;
        }

        public void setNormal(ArrayList<GiftItem> normal) {
            this.normal = normal;
        }
    }

    public static class GiftItem {
        @Exported
        @JsonField("gift_code_id")
        private String id;
        @Exported
        @JsonField("name")
        private String name;
        @Exported
        @JsonField("sn")
        private String sn;
        @Exported
        @JsonField("instructions")
        private String instructions;
        @Exported
        @JsonField("content")
        private String content;
        /**
         * 是否过期
         */
        private boolean expired;
        /**
         * Has no JSON annotation, so it stays 0 unless setMore is called.
         */
        private byte more = 0;
        @Exported
        @JsonField("show_redot")
        private int showRedot;
        @Exported
        @JsonField("expired_time")
        private long expiredTime;
        @Exported
        @JsonField("begin_use_time")
        private long beginUseTime;

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public String getContent() {
            return content;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getId() {
            return id;
        }

        public String getInstructions() {
            return instructions;
        }

        public byte getMore() {
            return more;
        }

        public String getName() {
            return name;
        }

        public int getShowRedot() {
            return showRedot;
        }

        public String getSn() {
            return sn;
        }

        public boolean isExpired() {
            return expired;
        }

        public void setBeginUseTime(long beginUseTime) {
            this.beginUseTime = beginUseTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExpired(boolean expired) {
            this.expired = expired;
        }

        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public void setMore(byte more) {
            this.more = more;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShowRedot(int showRedot) {
            this.showRedot = showRedot;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }

    /**
     * Builds a new list on each call, but the items inside are the groups' own objects, so setting
     * the flags here changes them in place. For 2 unused and 1 expired items the result holds 3:
     * indices 0 and 1 with expired false, index 2 with expired true. A null gifts object or a null
     * group adds nothing, so the result is empty rather than null.
     */
    public ArrayList<GiftItem> getGiftList() {
        ArrayList<GiftItem> list = new ArrayList<GiftItem>();
        if (maps != null) {
            if (maps.getNormal() != null) {
                // The flag is set before copying because addAll stores references, and in the flat
                // list the flag is what tells the two groups apart.
                for (GiftListResponse.GiftItem g : maps.getNormal()) {
                    g.setExpired(false);
                }
                list.addAll(maps.getNormal());
            }
            if (maps.getExpired() != null) {
                for (GiftListResponse.GiftItem g : maps.getExpired()) {
                    g.setExpired(true);
                }
                list.addAll(maps.getExpired());
            }
        }
        return list;
    }

}
