/*
 * The common answer envelope. Its three fields map to the JSON keys of the same names, and the
 * getters return them as they are.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The fields every server answer carries. code 0 is success; url is the page of a second
 * verification (code 3001). Subclasses add their own keys; no other key may be declared here,
 * because JsonMapper lets a superclass key win over a subclass key of the same name.
 */
public class BaseResponse implements Serializable {
    @Exported
    @JsonField("code")
    public int code;

    @Exported
    @JsonField("msg")
    public String msg;

    @Exported
    @JsonField("url")
    public String url;

    public BaseResponse() {
    }

    /**
     * An answer that never sets code reads 0, the int default, and so counts as success.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
