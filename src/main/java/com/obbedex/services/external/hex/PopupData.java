/*
 * Response type whose JSON "popup" object is bound into a PopupItem. The getters unwrap its id,
 * url and content, returning null when no popup was present.
 */
package com.obbedex.services.external.hex;

public class PopupData extends BaseResponse {
    @Exported
    @JsonField("popup")
    public PopupItem item;

    public static class PopupItem {
        @Exported
        @JsonField("id")
        public String id;
        @Exported
        @JsonField("url")
        public String url;
        @Exported
        @JsonField("content")
        public String content;
    }

    public String getId() {
        return item != null ? item.id : null;
    }

    @Override
    public String getUrl() {
        return item != null ? item.url : null;
    }

    public String getContent() {
        return item != null ? item.content : null;
    }
}
