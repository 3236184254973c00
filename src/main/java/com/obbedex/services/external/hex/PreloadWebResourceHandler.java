/*
 * Downloads pages in the background into an H5ResourceCache and serves them back to a WebView when
 * it asks for the same URL. preload hands a PreloadTask to MumuApiClient.runInBackground, and the
 * task sets up the disk cache, downloads the bytes and stores them keyed by URL. interceptRequest
 * later looks that URL up, so a page is only served from the cache after its task has stored it;
 * until then the WebView loads it itself.
 */
package com.obbedex.services.external.hex;

import android.webkit.WebResourceResponse;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.ByteArrayInputStream;

public class PreloadWebResourceHandler {
    private final H5ResourceCache cache = new H5ResourceCache();

    private final class PreloadTask implements Runnable {
        private final String url;

        private PreloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            ErrorLogger.debug("preload", "start:" + this.url);
            loadAndCache(this.url);
        }

        private void loadAndCache(String url) {
            // The disk cache is set up by every task before it is written, so preload needs no
            // separate setup call.
            PreloadWebResourceHandler.this.cache.initDiskCache(MuMuApiImpl.getApplication());
            PreloadWebResourceHandler.this.cache.trimDiskCache(8640000000L);
            PreloadWebResourceHandler.this.cacheResponse(url, ResourceUtils.downloadBytes(url));
        }
    }

    private boolean cacheResponse(String url, byte[] bytes) {
        // A failed download gives null bytes, which stores nothing and returns false.
        if (bytes == null) {
            return false;
        }
        this.cache.putResource(url, bytes);
        ErrorLogger.debug("preload", "cache:" + url);
        return true;
    }

    public void preload(String url) {
        ErrorLogger.debug("preload", "preload:" + url);
        MumuApiClient.runInBackground(new PreloadTask(url));
    }

    public WebResourceResponse interceptRequest(String url) {
        WebResourceResponse response = null;
        // static assets are left to the WebView
        if (url.endsWith(".png") || url.endsWith(".svg") || url.endsWith(".js") || url.endsWith(".css")) {
            return null;
        }
        // Favicon requests get an empty body, so the WebView never fetches one.
        if (isFaviconRequest(url)) {
            ErrorLogger.debug("preload", "blocked", url);
            return new WebResourceResponse(ResourceUtils.getMimeType(url), "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        // The suffix test above is exact, so "a.js?v=1" does not end in ".js" and comes on to this
        // cache lookup.
        byte[] content = this.cache.getResource(url);
        // A null response tells the WebView to load the URL over the network as usual.
        if (content == null) {
            return null;
        }
        ErrorLogger.debug("preload", "using cache", url);
        response = new WebResourceResponse(ResourceUtils.getMimeType(url), "utf-8", new ByteArrayInputStream(content));
        return response;
    }

    private boolean isFaviconRequest(String url) {
        if (url.contains("/favicon.ico")) {
            return true;
        }
        return false;
    }
}
