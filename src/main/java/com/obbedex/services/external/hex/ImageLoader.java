/*
 * Loads bitmaps by URL or local path, serving hits from an in-memory cache and doing misses on a
 * pool of five threads. A miss becomes a Request run by LoadTask, which calls loadBitmap off the
 * caller's thread and posts a DisplayTask to mainHandler to set the ImageView or invoke the
 * LoadCallback. View requests stamp the URL into the view's tag, and both tasks drop a request
 * once that tag no longer matches, so a reused view shows only its latest image.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器.
 */
public class ImageLoader {
    private BitmapCache memoryCache;
    private Map<ImageView, String> viewUrls;
    private Context context;
    private ExecutorService executor;
    private Handler mainHandler;

    public ImageLoader(Context context) {
        this.context = context;
        memoryCache = new BitmapCache();
        viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        executor = Executors.newFixedThreadPool(5);
        // The no-argument Handler binds to the constructing thread's Looper, so the loader must be
        // built on a thread that has one, and DisplayTask runs there.
        mainHandler = new Handler();
    }

    private void submitToView(String url, ImageView iv, LoadOptions options) {
        executor.submit(new LoadTask(new Request(url, iv, options)));
    }

    private void submitToCallback(String url, LoadCallback cb, LoadOptions options) {
        executor.submit(new LoadTask(new Request(url, cb, options)));
    }
    /**
	 * Loads the bitmap, and caches it in memory if requested.
	 */
    public Bitmap loadBitmap(String url, LoadOptions options) {
        // Runs synchronously on the calling thread; LoadTask calls it on pool threads.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (options == null) {
			// use default options
            options = new LoadOptions();
        }
            
        // A cached bitmap is returned whatever the options say, so a size asked for here does not
        // apply to it.
        Bitmap b = memoryCache.get(url);
        if (b != null) {
            return b;
        }

        if (options.local) {
            // The sized decode is chosen only when both dimensions are positive; the defaults of
            // -1 pick the plain decode.
            if (options.width > 0 && options.height > 0) {
                b = BitmapSource.Loader.decodeLocal(context, url, options.width, options.height);
            } else {
                b = BitmapSource.Loader.decodeLocal(context, url);
            }
        } else {
            b = BitmapSource.Loader.download(url);
        }

        // Default options leave cache false, so loads started with null options are never stored.
        // put is called even when b is null.
        if (options.cache) {
            memoryCache.put(url, b);
        }

        return b;
    }

    /**
     * A cache hit is set on the view at once on the caller's thread. A miss returns immediately,
     * and the image is set later on mainHandler's thread.
     */
    public void display(String url, final ImageView iv, LoadOptions options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        viewUrls.put(iv, url);
        Bitmap b = memoryCache.get(url);
        if (b != null) {
            iv.setImageBitmap(b);
        } else {
            submitToView(url, iv, options);
        }
    }

    public void load(String url, LoadCallback cb) {
        load(url, cb, null);
    }

    /**
     * An empty url gives onFailed and a cache hit gives onLoaded, both synchronously on the
     * caller's thread. Otherwise the callback runs later from DisplayTask. cb may be null.
     */
    public void load(String url, LoadCallback cb, LoadOptions options) {
        if (TextUtils.isEmpty(url)) {
            if (cb != null) {
                cb.onFailed();
            }
            return;
        }

        Bitmap b = memoryCache.get(url);
        if (b != null) {
            if (cb != null) {
                cb.onLoaded(b);
            }            
        } else {
            submitToCallback(url, cb, options);
        }
    }

    boolean isCancelled(Request req) {
        return req == null || req.isStale();
    }

    class DisplayTask implements Runnable {
        Request request;
        Bitmap bitmap;

        public DisplayTask(Bitmap b, Request req) {
            bitmap = b;
            request = req;
        }

        @Override
        public void run() {
            // Checked again on the main thread because the view may have been given a new URL
            // between the post and this run.
            if (isCancelled(request)) {
                return;
            }

            if (bitmap == null) {
                if (request.callback != null) {
                    request.callback.onFailed();
                }
            } else {
                if (request.view != null) {
                    request.view.setImageBitmap(bitmap);
                }

                if (request.callback != null) {
                    request.callback.onLoaded(bitmap);
                }
            }
        }
    }

    class LoadTask implements Runnable {
        Request request;

        LoadTask(Request req) {
            request = req;
        }

        @Override
        public void run() {
			try {
				if (isCancelled(request)) {
					return;
				}

				// A Throwable from this load is caught below. No DisplayTask is posted then, so a
				// callback gets neither onLoaded nor onFailed.
				Bitmap b = loadBitmap(request.url, request.options);
				// Rechecked after the possibly slow load, so a result for a reassigned view is
				// dropped before posting.
				if (isCancelled(request)) {
					return;
				}

				mainHandler.post(new DisplayTask(b, request));
			} catch (Throwable t) {
				// failed loads are silently dropped
			}
        }
    }

    private class Request {
        public String url;
        public ImageView view;
        public LoadCallback callback;
        public LoadOptions options;

        public Request(String url, ImageView iv, LoadOptions options) {
            super();
            this.url = url;
            this.view = iv;
            if (iv != null) {
                iv.setTag(url);
            }
            this.options = options;
        }

        public Request(String url, LoadCallback cb, LoadOptions options) {
            super();
            this.url = url;
            this.options = options;
            this.callback = cb;
        }

        /**
         * With no view, the request is never stale. A tag that is null, differs from url, or is
         * not a String (the cast throws and is caught) makes it stale.
         */
        public boolean isStale() {
            if (view == null) {
                return false;
            }

            boolean stale;
            try {
                String tag = (String) view.getTag();
                stale = !this.url.equals(tag);
            } catch (Exception e) {
                stale = true;
            }

            return stale;
        }
    }

    public interface LoadCallback { 
        public void onLoaded(Bitmap b);
        public void onFailed();
    }

    /**
     * Setters return this for chaining. The defaults are: download rather than local decode, no
     * caching, and -1 for width and height, meaning no target size.
     */
    public static class LoadOptions {
        private boolean local = false;
        private boolean cache = false;
        private int width = -1;
        private int height = -1;

        public LoadOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public LoadOptions setCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public LoadOptions setLocal(boolean local) {
            this.local = local;
            return this;
        }
    }
}
