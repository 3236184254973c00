/*
 * Maps the quit dialog's ad list from the "ads" key, each entry holding an image and a click url.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads shown on the quit dialog.
 */
public class QuitAdsResponse extends BaseResponse {
    @Exported
    @JsonField("ads")
    private ArrayList<Ad> ads;

    /**
     * Returns the mapped list itself, or null when the answer carried no ads.
     */
    public ArrayList<Ad> getAds() {
        return ads;
    }

    public static class Ad implements Serializable {
        /**
         * Opened in the browser on a click.
         */
        @Exported
        @JsonField("url")
        private String url;

        @Exported
        @JsonField("image")
        private String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
